// Stand-in for the ad SDK's crash reporter, not the real library: it logs the error.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class of0 {
	public static of0 c(Context context) {
		return new of0();
	}

	public void a(Throwable error, String where) {
		Log.e("Ads", where, error);
	}
}
