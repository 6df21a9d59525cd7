/*
 * Shared read side for the Trove-backed maps. Each query delegates to the one TObjectFloatHashMap
 * passed in by a subclass, and that subclass mutates the same map. Min and max scan the values
 * array and return RmConstants.MAP_NO_ENTRY when it is empty.
 */
package com.alnono.util.collection;

import com.google.common.primitives.Floats;
import com.alnono.util.RmConstants;
import com.alnono.util.RmUtils;

import gnu.trove.map.hash.TObjectFloatHashMap;

import java.util.Set;

abstract class BaseTroveMap<K> implements PositivePrimitivesMap<K> {

    static final int DEFAULT_EXPECTED_SIZE = 10;

    final TObjectFloatHashMap<K> troveMap;

    BaseTroveMap(TObjectFloatHashMap<K> troveMap) {
        this.troveMap = troveMap;
    }

    @Override
    public Set<K> keySet() {
        return troveMap.keySet();
    }

    @Override
    public float get(K key) {
        // A missing key yields the no-entry value the Trove map was built with; the factories in
        // this package pass RmConstants.MAP_NO_ENTRY.
        return troveMap.get(key);
    }

    @Override
    public int size() {
        return troveMap.size();
    }

    @Override
    public float getValueSum() {
        return RmUtils.sum(troveMap.values());
    }

    @Override
    public float getMinValue() {
        // Checked first because Guava's Floats.min throws on an empty array.
        if (troveMap.values().length == 0) {
            return RmConstants.MAP_NO_ENTRY;
        }
        return Floats.min(troveMap.values());
    }

    @Override
    public float getMaxValue() {
        if (troveMap.values().length == 0) {
            return RmConstants.MAP_NO_ENTRY;
        }
        return Floats.max(troveMap.values());
    }

    @Override
    public boolean containsKey(K key) {
        return troveMap.containsKey(key);
    }

    @Override
    public boolean isEmpty() {
        return troveMap.isEmpty();
    }

    @Override
    public String toString() {
        return "BaseTroveMap{" +
                "troveMap=" + troveMap +
                '}';
    }
}
