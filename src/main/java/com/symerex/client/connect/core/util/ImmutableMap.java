/*
 * Builds read-only maps of one to three entries. The one-entry form is a singleton map; the others
 * fill a LinkedHashMap, so iteration follows argument order, and wrap it as unmodifiable.
 */
package com.symerex.client.connect.core.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Unmodifiable maps of a few entries, in the order given. */
public final class ImmutableMap {
    private ImmutableMap() {
    }

    public static <K, V> Map<K, V> of(K key, V value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * A repeated key keeps its first position but takes the later value, so the map may hold fewer
     * entries than the pairs given.
     */
    public static <K, V> Map<K, V> of(K key1, V value1, K key2, V value2) {
        Map<K, V> map = new LinkedHashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = new LinkedHashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }
}
