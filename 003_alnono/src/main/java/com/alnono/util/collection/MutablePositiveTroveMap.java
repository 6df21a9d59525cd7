/*
 * Mutable positive map that keeps values at or above RmConstants.MIN_VALUE by removing any key
 * that falls below it after put or add. Bulk add routes through single-key add so the same pruning
 * applies. Factories size the Trove map through capacity() and set MAP_NO_ENTRY as the value
 * returned for missing keys.
 */
package com.alnono.util.collection;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.util.RmConstants;

import gnu.trove.map.hash.TObjectFloatHashMap;

import java.util.Map;

public class MutablePositiveTroveMap<K> extends BaseTroveMap<K> implements MutablePositivePrimitivesMap<K> {

    private static final Log LOGGER = Log.with(MutablePositiveTroveMap.class);

    public MutablePositiveTroveMap(TObjectFloatHashMap<K> troveMap) {
        super(troveMap);
    }

    @Override
    public void subtract(PositivePrimitivesMap<K> minuend) {
        // Only keys already present are touched, so subtraction never creates an entry. Each key
        // is removed and re-put only when the difference exceeds MIN_VALUE; a difference exactly
        // equal to it is dropped, whereas put keeps it.
        for (K key : minuend.keySet()) {
            if (troveMap.contains(key)) {
                float oldValue = troveMap.remove(key);
                float newValue = oldValue - minuend.get(key);
                if (newValue > RmConstants.MIN_VALUE) {
                    troveMap.put(key, newValue);
                }
            }
        }
    }

    @Override
    public void add(PositivePrimitivesMap<K> summand) {
        for (K key : summand.keySet()) {
            float value = summand.get(key);
            add(key, value);
        }
    }

    @Override
    public void put(K key, float value) {
        if (value < RmConstants.MIN_VALUE) {
            troveMap.remove(key);
        } else {
            troveMap.put(key, value);
        }
    }

    @Override
    public void add(K key, float value) {
        // adjustOrPutValue adds value to an existing entry or inserts value for a new key, so a
        // negative value can shrink an entry, which is then pruned below.
        troveMap.adjustOrPutValue(key, value, value);

        if (troveMap.get(key) < RmConstants.MIN_VALUE) {
            troveMap.remove(key);
        }
    }

    @Override
    public void remove(K key) {
        troveMap.remove(key);
    }

    /**
     * Returns the live backing map; writes made through it skip the MIN_VALUE pruning.
     */
    public TObjectFloatHashMap<K> getTroveMap() {
        return troveMap;
    }

    public static <K> MutablePositiveTroveMap<K> create() {
        TObjectFloatHashMap<K> map = new TObjectFloatHashMap<K>(
                capacity(DEFAULT_EXPECTED_SIZE),
                RmConstants.HASH_LOAD_FACTOR,
                RmConstants.MAP_NO_ENTRY);

        MutablePositiveTroveMap<K> instance = new MutablePositiveTroveMap<K>(map);
        return instance;
    }

    public static <K> MutablePositiveTroveMap<K> createWithExpectedSize(int expectedSize) {
        TObjectFloatHashMap<K> map = new TObjectFloatHashMap<K>(
                capacity(expectedSize),
                RmConstants.HASH_LOAD_FACTOR,
                RmConstants.MAP_NO_ENTRY);

        MutablePositiveTroveMap<K> instance = new MutablePositiveTroveMap<K>(map);
        return instance;
    }

    /**
     * Initial Trove capacity: sizes under 3 get one extra slot (2 gives 3), others a third more (9
     * gives 12). The 1 << 30 bound keeps that sum within int range.
     */
    static int capacity(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1 << 30) {
            return expectedSize + expectedSize / 3;
        }
        return Integer.MAX_VALUE; // any large value
    }

    public static <K> MutablePositiveTroveMap<K> create(PositivePrimitivesMap<K> map) {
        MutablePositiveTroveMap<K> instance = new MutablePositiveTroveMap<K>(new TObjectFloatHashMap<K>(capacity(map.size()),
                RmConstants.HASH_LOAD_FACTOR, RmConstants.MAP_NO_ENTRY));

        for (K key : map.keySet()) {
            instance.put(key, map.get(key));
        }

        return instance;
    }

    public static <K> MutablePositiveTroveMap<K> create(Map<K, Float> map) {
        MutablePositiveTroveMap<K> instance = new MutablePositiveTroveMap<K>(new TObjectFloatHashMap<K>(capacity(map.size()),
                RmConstants.HASH_LOAD_FACTOR, RmConstants.MAP_NO_ENTRY));

        for (Map.Entry<K, Float> entry : map.entrySet()) {
            instance.put(entry.getKey(), entry.getValue());
        }

        return instance;
    }
}
