// Stand-in for the ad SDK's load error, not the real library.
package ads;

public class LoadError extends AdFailure {
	public LoadError(int code) {
		super(code);
	}
}
