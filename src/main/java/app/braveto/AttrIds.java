/*
 * Holds attribute resource ids as static ints, two hard-coded and one taken from R.
 */
package app.braveto;

/**
 * Attribute resource ids.
 */
public abstract class AttrIds {
	public static int attr_7f01001e = 0x7f01001e;
	public static int attr_7f010021 = 0x7f010021;
	public static int blow_warning = R.attr.blow_warning;

}
