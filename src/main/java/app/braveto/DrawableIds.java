/*
 * Keeps drawable resource ids in public static, non-final ints that callers read through this
 * class. Thirteen are fixed literals named after their own values, and the rest come from the
 * generated R class.
 */
package app.braveto;

/**
 * Drawable resource ids.
 */
public abstract class DrawableIds {
	public static int drawable_7f0800a9 = 0x7f0800a9;
	public static int drawable_7f0800e3 = 0x7f0800e3;
	public static int drawable_7f0800e7 = 0x7f0800e7;
	public static int drawable_7f0800e8 = 0x7f0800e8;
	public static int drawable_7f0800f9 = 0x7f0800f9;
	public static int drawable_7f0800fa = 0x7f0800fa;
	public static int drawable_7f0800fb = 0x7f0800fb;
	public static int drawable_7f0800fc = 0x7f0800fc;
	public static int drawable_7f0800fd = 0x7f0800fd;
	public static int drawable_7f0800fe = 0x7f0800fe;
	public static int drawable_7f08011a = 0x7f08011a;
	public static int drawable_7f080131 = 0x7f080131;
	public static int drawable_7f080132 = 0x7f080132;
	/**
	 * These eight come in on and off pairs for four names, so a caller can swap one image of a
	 * pair for the other.
	 */
	public static int mirrorOn = R.drawable.mirror_on;
	public static int mirrorOff = R.drawable.mirror_off;
	public static int musicOn = R.drawable.music_on;
	public static int musicOff = R.drawable.music_off;
	public static int eraserOn = R.drawable.eraser_on;
	public static int eraserOff = R.drawable.eraser_off;
	public static int blurOn = R.drawable.blur_on;
	public static int blurOff = R.drawable.blur_off;

}
