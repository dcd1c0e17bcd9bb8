// Stand-in for the ad SDK's app-open ad loader, not the real library: no network, a() hands a
// blank app-open ad to the callback on the main thread.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.RequestConfig;
import app.ads.load.OpenAd;

public final class ys {
	private final OpenAd.LoadCallback callback;

	public ys(Context context, String adUnitId, RequestConfig request, int orientation, OpenAd.LoadCallback callback) {
		this.callback = callback;
	}

	public void a() {
		new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(new OpenAd()));
	}
}
