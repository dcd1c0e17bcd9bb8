// Stand-in for uCrop, not the real library: only reads a crop result's output Uri.
package com.yalantis.ucrop;

import android.content.Intent;
import android.net.Uri;

public class UCrop {
	public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.output";

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}
}
