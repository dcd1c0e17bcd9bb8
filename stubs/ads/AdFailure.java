// Stand-in for the ad SDK's error, not the real library.
package ads;

public class AdFailure {
	private final int code;

	public AdFailure(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
