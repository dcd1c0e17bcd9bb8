// Stand-in for the ad SDK's banner listener, not the real library: every event is a no-op.
package ads;

public abstract class BannerListener {
	public void onClosed() {
	}

	public void onFailedToLoad(LoadError error) {
	}

	public void onImpression() {
	}

	public void onLoaded() {
	}

	public void onClicked() {
	}

	public void onOpened() {
	}
}
