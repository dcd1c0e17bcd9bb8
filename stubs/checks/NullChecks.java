// Stand-in for the ad/play-services library's argument checks, not the real library.
package checks;

public final class NullChecks {
	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) throw new NullPointerException(message);
		return reference;
	}
}
