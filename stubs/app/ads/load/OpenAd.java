// Stand-in for the ad SDK's app-open ad, not the real library: a blank ad.
package app.ads.load;

import fullpage.FullPageLoadCallback;

public class OpenAd {
	public abstract static class LoadCallback extends FullPageLoadCallback<OpenAd> {
	}
}
