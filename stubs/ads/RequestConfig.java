// Stand-in for the ad SDK's ad request, not the real library: it carries nothing.
package ads;

public final class RequestConfig {
	private RequestConfig() {
	}

	/** The request the loaders work on; here the request itself. */
	public RequestConfig getDelegate() {
		return this;
	}

	public static final class Builder {
		public RequestConfig build() {
			return new RequestConfig();
		}
	}
}
