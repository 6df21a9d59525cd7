/*
 * Mutable float map over Trove with no lower bound on stored values. Put and both add methods
 * store whatever results, including zero or negatives. Subtract skips keys absent here and drops
 * any key whose difference is not above 0.0.
 */
package com.alnono.util.collection;

import com.alnono.util.RmConstants;

import gnu.trove.map.hash.TObjectFloatHashMap;

public class MutablePrimitivesTroveMap<K> extends BaseTroveMap<K> implements MutablePrimitivesMap<K> {
    MutablePrimitivesTroveMap(TObjectFloatHashMap troveMap) {
        super(troveMap);
    }

    @Override
    public void subtract(PositivePrimitivesMap<K> minuend) {
        for (K key : minuend.keySet()) {
            if (troveMap.contains(key)) {
                float oldValue = troveMap.remove(key);
                float newValue = oldValue - minuend.get(key);
                if (newValue > 0.0) {
                    troveMap.put(key, newValue);
                }
            }
        }
    }

    @Override
    public void add(PositivePrimitivesMap<K> summand) {
        for (K key : summand.keySet()) {
            float value = summand.get(key);
            // Inserts value for a new key, otherwise adds it to the existing one.
            troveMap.adjustOrPutValue(key, value, value);
        }
    }

    @Override
    public void put(K key, float value) {
        troveMap.put(key, value);
    }

    @Override
    public void add(K key, float value) {
        troveMap.adjustOrPutValue(key, value, value);
    }

    public static <K> MutablePrimitivesTroveMap<K> create() {
        // The default size goes straight to Trove as its capacity, without the capacity() scaling
        // the positive map applies.
        return new MutablePrimitivesTroveMap<K>(new TObjectFloatHashMap<K>(DEFAULT_EXPECTED_SIZE,
                RmConstants.HASH_LOAD_FACTOR, RmConstants.MAP_NO_ENTRY));
    }

    public static <K> MutablePrimitivesMap<K> create(int size) {
        return new MutablePrimitivesTroveMap<K>(new TObjectFloatHashMap<K>(size,
                RmConstants.HASH_LOAD_FACTOR, RmConstants.MAP_NO_ENTRY));
    }
}
