/*
 * Holds three public static link strings on an abstract BaseActivity subclass; the last uses
 * Unicode escapes for its accented letters.
 */
package app.braveto;

import com.pelrolix.iran_free.BaseActivity;

public abstract class WikiLinks extends BaseActivity {
	public static String wikiUrl = "https://wikipedia.org/wiki/Iran";
	public static String flagUrl = "https://wikipedia.org/wiki/Flag_of_Iran";
	public static String anthemUrl = "https://en.wikipedia.org/wiki/File:Sorud-e_Mell\u00ed-e_Yomhur\u00ed-e_Eslam\u00ed-e_Ir\u00e1n_(instrumental).oga";
}
