/*
 * Holds fifteen string resource ids as public static, non-final ints, read by field name.
 */
package app.resid;

public abstract class StringIds {

	public static int stringRes00 = 0x7f0e0048;
	public static int stringRes01 = 0x7f0e0049;
	public static int stringRes02 = 0x7f0e004a;
	public static int stringRes03 = 0x7f0e004b;
	public static int stringRes04 = 0x7f0e004c;
	public static int stringRes05 = 0x7f0e004d;
	public static int stringRes06 = 0x7f0e004e;
	public static int stringRes07 = 0x7f0e004f;
	/**
	 * Ids rise by one except here, where one value is skipped, so a field can't be computed as a
	 * base plus its index.
	 */
	public static int stringRes08 = 0x7f0e0051;
	public static int stringRes09 = 0x7f0e0052;
	public static int stringRes10 = 0x7f0e0053;
	public static int stringRes11 = 0x7f0e0054;
	public static int stringRes12 = 0x7f0e0055;
	public static int stringRes13 = 0x7f0e0056;
	public static int stringRes14 = 0x7f0e0057;
}
