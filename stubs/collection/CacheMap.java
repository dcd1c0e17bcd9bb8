// Stand-in for the ad/play-services library's cache, not the real library: a map kept in
// least-recently-used order.
package collection;

import java.util.LinkedHashMap;

public class CacheMap<K, V> extends LinkedHashMap<K, V> {
	public CacheMap() {
		super(16, 0.75f, true);
	}
}
