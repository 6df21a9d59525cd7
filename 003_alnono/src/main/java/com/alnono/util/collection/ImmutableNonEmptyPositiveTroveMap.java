/*
 * Builds a read-only, non-empty map by copying the input into a fresh positive Trove map and
 * keeping only its backing map. No mutators are exposed. Both factories return absent when the
 * input is empty or when every value is dropped during the copy.
 */
package com.alnono.util.collection;

import com.google.common.base.Optional;

import gnu.trove.map.hash.TObjectFloatHashMap;

import java.util.Map;

public class ImmutableNonEmptyPositiveTroveMap<K> extends BaseTroveMap<K>
        implements ImmutableNonEmptyPositivePrimitivesMap<K> {

    ImmutableNonEmptyPositiveTroveMap(TObjectFloatHashMap<K> map) {
        super(map);
    }

    public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(PositivePrimitivesMap<K> inputMap) {
        if (inputMap.isEmpty()) {
            return Optional.absent();
        }
        MutablePositiveTroveMap<K> mutableMap = MutablePositiveTroveMap.create(inputMap);
        // The copy goes through put, which drops values below RmConstants.MIN_VALUE, so a
        // non-empty input can still yield an empty copy.
        if (mutableMap.isEmpty()) {
            return Optional.absent();
        }
        ImmutableNonEmptyPositivePrimitivesMap<K> instance = new ImmutableNonEmptyPositiveTroveMap<K>(mutableMap.getTroveMap());
        return Optional.of(instance);
    }

    public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(Map<K, Float> inputMap) {
        if (inputMap.isEmpty()) {
            return Optional.absent();
        }
        MutablePositiveTroveMap<K> mutableMap = MutablePositiveTroveMap.create(inputMap);
        if (mutableMap.isEmpty()) {
            return Optional.absent();
        }
        ImmutableNonEmptyPositivePrimitivesMap<K> instance = new ImmutableNonEmptyPositiveTroveMap<K>(mutableMap.getTroveMap());
        return Optional.of(instance);
    }

}
