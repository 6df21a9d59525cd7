/*
 * Restricts another positive map to the keys a predicate accepts, without copying any values. The
 * key set is a live Guava filtered view over the wrapped map's keys, so later changes to that map
 * show through. Each value query first checks membership in that view and then reads from the
 * wrapped map, and the aggregates are recomputed by iterating the filtered keys on every call.
 */
package com.alnono.util.collection;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.util.RmConstants;

import java.util.Set;

class FilteredKeysWrapper<K> implements PositivePrimitivesMap<K> {

    private final PositivePrimitivesMap<K> wrapped;
    private final Set<K> filteredKeys;

    FilteredKeysWrapper(PositivePrimitivesMap<K> wrapped, Set<K> filteredKeys) {
        this.wrapped = wrapped;
        this.filteredKeys = filteredKeys;
    }

    @Override
    public Set<K> keySet() {
        return filteredKeys;
    }

    @Override
    public float get(K key) {
        // Keys the predicate rejects report MAP_NO_ENTRY even if the wrapped map holds them.
        if (!containsKey(key)) {
            return RmConstants.MAP_NO_ENTRY;
        }
        return wrapped.get(key);
    }

    @Override
    public boolean containsKey(K key) {
        return filteredKeys.contains(key);
    }

    @Override
    public int size() {
        return filteredKeys.size();
    }

    @Override
    public float getValueSum() {
        float sum = 0f;
        for (K filteredKey : filteredKeys) {
            sum += wrapped.get(filteredKey);
        }
        return sum;
    }

    @Override
    public float getMinValue() {
        if (filteredKeys.isEmpty()) {
            return RmConstants.MAP_NO_ENTRY;
        }
        // Starts at the largest float, so any entry lowers it; the empty case was already handled
        // above.
        float min = Float.MAX_VALUE;
        for (K filteredKey : filteredKeys) {
            float value = wrapped.get(filteredKey);
            min = Math.min(min, value);
        }
        return min;
    }

    @Override
    public float getMaxValue() {
        if (filteredKeys.isEmpty()) {
            return RmConstants.MAP_NO_ENTRY;
        }
        // Float.MIN_VALUE is the smallest positive float, so any positive entry raises it.
        float max = Float.MIN_VALUE;
        for (K filteredKey : filteredKeys) {
            float value = wrapped.get(filteredKey);
            max = Math.max(max, value);
        }
        return max;
    }

    @Override
    public boolean isEmpty() {
        return filteredKeys.isEmpty();
    }

    public static <K> PositivePrimitivesMap<K> create(PositivePrimitivesMap<K> inputMap, Predicate<K> predicate) {
        return new FilteredKeysWrapper<K>(inputMap, Sets.filter(inputMap.keySet(), predicate));
    }
}
