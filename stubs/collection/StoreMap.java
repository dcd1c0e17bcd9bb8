// Stand-in for the ad/play-services library's map, not the real library: a plain hash map.
package collection;

import java.util.HashMap;

public class StoreMap<K, V> extends HashMap<K, V> {
}
