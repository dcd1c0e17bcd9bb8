/*
 * Holds one icon image resource id as a public, static, non-final int.
 */
package app.resid;

public abstract class ImageIds {
	public static int iconId = 0x7f080086;
}
