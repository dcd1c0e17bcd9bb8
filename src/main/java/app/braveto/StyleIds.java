/*
 * Holds three style ids as literals and two ids read from R.xml, not R.style.
 */
package app.braveto;

/**
 * Style resource ids.
 */
public abstract class StyleIds {
	public static int style_7f110003 = 0x7f110003;
	public static int style_7f110004 = 0x7f110004;
	public static int style_7f110008 = 0x7f110008;
	public static int preferences = R.xml.preferences;
	public static int flagList = R.xml.flag_list;

}
