// Stand-in for the ad SDK's entry point, not the real library: initialization does nothing but
// report itself done on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adinit.InitListener;
import adinit.InitStatus;

public class MobileAds {
	public static void a(Context context, InitListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitStatus()));
	}
}
