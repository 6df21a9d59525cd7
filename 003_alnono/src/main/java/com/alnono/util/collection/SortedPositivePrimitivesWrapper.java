/*
 * Pairs an ordered copy of a positive map's keys with the map itself. keySet returns the ordered
 * set, while every value query and aggregate delegates to the wrapped map. The order is fixed when
 * create runs, so keys added to or removed from the wrapped map later do not appear in the key
 * set.
 */
package com.alnono.util.collection;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.ISortable;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;

public class SortedPositivePrimitivesWrapper<K> implements SortedPositivePrimitiveMap<K> {
    private final SortedSet<K> sortedKeys;
    private final PositivePrimitivesMap<K> wrapped;

    SortedPositivePrimitivesWrapper(SortedSet<K> sortedKeys, PositivePrimitivesMap<K> wrapped) {
        this.sortedKeys = sortedKeys;
        this.wrapped = wrapped;
    }

    @Override
    public Set<K> keySet() {
        return sortedKeys;
    }

    @Override
    public float get(K key) {
        return wrapped.get(key);
    }

    @Override
    public boolean containsKey(K key) {
        return wrapped.containsKey(key);
    }

    @Override
    public int size() {
        return wrapped.size();
    }

    @Override
    public float getValueSum() {
        return wrapped.getValueSum();
    }

    @Override
    public float getMinValue() {
        return wrapped.getMinValue();
    }

    @Override
    public float getMaxValue() {
        return wrapped.getMaxValue();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    public static <K extends ISortable> SortedPositivePrimitiveMap<K> create(PositivePrimitivesMap<K> unsortedMap){
        // Orders keys by getSortKey(). TreeSet treats keys whose sort keys compare equal as
        // duplicates and keeps only the first one added.
        SortedSet<K> sorted = Sets.newTreeSet(new Comparator<ISortable>() {
            @Override
            public int compare(ISortable o1, ISortable o2) {
                return o1.getSortKey().compareTo(o2.getSortKey());
            }
        });
        sorted.addAll(unsortedMap.keySet());
        return new SortedPositivePrimitivesWrapper<K>(
                sorted,
                unsortedMap);
    }
}
