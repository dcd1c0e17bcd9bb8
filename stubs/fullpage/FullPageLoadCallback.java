// Stand-in for the ad SDK's load callback, not the real library: no-op events.
package fullpage;

import ads.LoadError;

public abstract class FullPageLoadCallback<T> {
	public void onLoaded(T ad) {
	}

	public void onFailed(LoadError error) {
	}
}
