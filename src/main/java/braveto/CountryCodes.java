package braveto;

/**
 * Country codes of the other flag apps, index-matched with the country_names array and the
 * assets morelist/country/<code>.png.
 */
public abstract class CountryCodes {
	/**
	 * A new code needs a matching country_names entry and a morelist/country png.
	 */
	public static String[] codes = {"at", "be", "de", "ee", "fr", "hu", "ie", "it", "lt", "ng"};
}
