// Stand-in for the ad SDK's full-screen content callback, not the real library: no-op events.
package ads;

public abstract class FullScreenCallback {
	public void onDismissed() {
	}

	public void onFailedToShow(AdFailure error) {
	}

	public void onImpression() {
	}

	public void onShowed() {
	}
}
