/*
 * Same read contract as PositivePrimitivesMap, kept as a separate type for the unrestricted
 * mutable map.
 */
package com.alnono.util.collection;

import java.util.Set;

public interface PrimitivesMap<K> {
    Set<K> keySet();

    float get(K key);

    boolean containsKey(K key);

    int size();

    float getValueSum();

    float getMinValue();

    float getMaxValue();

    boolean isEmpty();
}
