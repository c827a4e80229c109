/* Stand-in for the Welronix engine's WeakValueHashMap: a map whose values may be collected once nothing else holds them. */
package com.welronix.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakValueHashMap<K, V> {
	private final HashMap<K, WeakReference<V>> map = new HashMap<K, WeakReference<V>>();

	public synchronized V get(K key) {
		WeakReference<V> ref = map.get(key);
		V value = ref == null ? null : ref.get();
		if (ref != null && value == null)
			map.remove(key);
		return value;
	}

	public synchronized void put(K key, V value) {
		map.put(key, new WeakReference<V>(value));
	}
}
