package app.braveto;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Process-wide cache keyed by the exact filename string; entries are never removed.
 */
public abstract class TypefaceCache {
	private static final Hashtable cache = new Hashtable();

	/**
	 * Creates Typeface instances and caches them for later re-use.
	 * <p/>
	 * If the filename starts with '/', then Typeface.createFromFile will be used, otherwise
	 * Typeface.createFromAsset will be used.
	 * <p/>
	 * The SYS prefix selects a system font family by name.
	 *
	 * @param ctx      the Android Context
	 * @param filename the filename of the typeface
	 * @return the Android Typeface, or null
	 */
	public static Typeface getTypeface(Context ctx, String filename) {
		synchronized (cache) {
			if (!cache.containsKey(filename)) {
				// Names starting with SYS read the style letter at index 3 and the family name
				// from index 5, so they must be at least five characters long.
				if (filename.startsWith("SYS")) {
					int style;
					if (filename.charAt(3) == 'B') {
						style = Typeface.BOLD;
					} else {
						// Any letter other than B selects bold italic.
						style = Typeface.BOLD_ITALIC;
					}
					cache.put(filename, Typeface.create(filename.substring(5), style));
				} else if (!filename.startsWith("/")) {
					try {
						cache.put(filename, Typeface.createFromAsset(ctx.getAssets(), filename));
					} catch (Exception ex) {
						// Failed loads are not cached, so the next call tries again.
						return null;
					}
				} else {
					try {
						cache.put(filename, Typeface.createFromFile(filename));
					} catch (Exception ex) {
						return null;
					}
				}
			}
			return (Typeface) cache.get(filename);
		}
	}
}
