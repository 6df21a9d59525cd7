/*
 * Read-only contract for key-to-float maps, adding sum, minimum and maximum over stored values.
 */
package com.alnono.util.collection;

import java.util.Set;

public interface PositivePrimitivesMap<K> {
    Set<K> keySet();

    float get(K key);

    boolean containsKey(K key);

    int size();

    float getValueSum();

    float getMinValue();

    float getMaxValue();

    boolean isEmpty();
}
