/*
 * A bounded key-value cache that evicts the least recently accessed entry once it holds more than
 * cacheSize entries. Every method is synchronized on the instance, so replace's get-then-put is
 * atomic.
 */
package com.sollenex.android.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<K, V> {
    private final Map<K, V> map;

    public LruCache2(final int cacheSize) {
        // Access order (the true argument) means both get and put refresh an entry; with cacheSize
        // 2, putting a and b, then c, drops a.
        map = new LinkedHashMap<K, V>(cacheSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > cacheSize;
            }
        };
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized V replace(K key, V value) {
        V old = get(key);
        put(key, value);
        return old;
    }
}
