/*
 * Holds array resource ids as public static ints, one literal and one taken from R.
 */
package app.braveto;

/**
 * Array resource ids.
 */
public abstract class ArrayIds {
	public static int array_7f030000 = 0x7f030000;
	public static int countryNames = R.array.country_names;

}
