/*
 * Keeps values in a per-instance string-keyed hash map; get casts the stored value to the caller's
 * type and returns null for unknown keys.
 */
package com.alnono.roadmap.common.context;

import com.google.common.collect.Maps;

import java.util.Map;

public class ThreadLocalStore {
    private final Map<String, Object> store = Maps.newHashMap();

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Object item = store.get(key);
        if (item != null) {
            return (T) item;
        }
        return null;
    }

    public <T> void put(String key, T item) {
        store.put(key, item);
    }
}
