/*
 * Groups four final collections, two StoreMap, a SparseArray and a CacheMap, that other classes in
 * app.store can reach directly.
 */
package app.store;

import android.util.SparseArray;

import collection.CacheMap;
import collection.StoreMap;

class StateHolder {
    final StoreMap primary = new StoreMap();
    final SparseArray entries = new SparseArray();
    final CacheMap lruCache = new CacheMap();
    final StoreMap backup = new StoreMap();
}
