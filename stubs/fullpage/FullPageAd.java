// Stand-in for the ad SDK's interstitial, not the real library: no network; a load hands a
// blank ad to the callback and a show reports shown, impression and dismissed, each later on
// the main thread as the SDK does.
package fullpage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.FullScreenCallback;
import ads.RequestConfig;

public class FullPageAd {
	private FullScreenCallback callback;

	public static void load(Context context, String adUnitId, RequestConfig request, FullPageLoadCallback<FullPageAd> loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onLoaded(new FullPageAd()));
	}

	public void setCallback(FullScreenCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		FullScreenCallback shown = callback;
		if (shown == null) return;
		new Handler(Looper.getMainLooper()).post(() -> {
			shown.onShowed();
			shown.onImpression();
			shown.onDismissed();
		});
	}
}
