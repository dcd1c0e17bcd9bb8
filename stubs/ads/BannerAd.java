// Stand-in for the ad SDK's banner view, not the real library: no network, every load
// succeeds with a blank ad and is reported to the listener on the main thread.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerAd extends View {
	private String adUnitId;
	private BannerSize adSize;
	private BannerListener listener;

	public BannerAd(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(BannerSize adSize) {
		this.adSize = adSize;
	}

	/** A blank banner takes its ad size, like the real one, not the whole container. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
				resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
	}

	public void setAdListener(BannerListener listener) {
		this.listener = listener;
	}

	public void load(RequestConfig request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// A banner destroyed before the load ends reports nothing.
			if (listener == null) return;
			listener.onLoaded();
			listener.onImpression();
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
	}
}
