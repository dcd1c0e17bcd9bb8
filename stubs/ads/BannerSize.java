// Stand-in for the ad SDK's banner size, not the real library.
package ads;

import android.content.Context;

public final class BannerSize {
	private final int width;
	private final int height;

	private BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** A banner as wide as the given dp, 50 dp high, 90 dp from tablet width (728 dp) up. */
	public static BannerSize forWidth(Context context, int widthDp) {
		return new BannerSize(widthDp, widthDp < 728 ? 50 : 90);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
