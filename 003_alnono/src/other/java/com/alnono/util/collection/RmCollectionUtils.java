/*
 * Static entry point that hides the concrete map classes behind their interfaces, with each method
 * forwarding to one package factory. The class is abstract with a private constructor, so it
 * cannot be instantiated.
 */
package com.alnono.util.collection;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.ISortable;

import java.util.Map;
import java.util.Set;

public abstract class RmCollectionUtils {

    private RmCollectionUtils() {
    }

    public static <K> MutablePositivePrimitivesMap<K> newMutablePositiveMap() {
        return MutablePositiveTroveMap.create();
    }

    /**
     * The expected size is scaled by MutablePositiveTroveMap.capacity before Trove uses it as its
     * capacity.
     */
    public static <K> MutablePositivePrimitivesMap<K> newMutablePositiveMap(int expectedSize) {
        return MutablePositiveTroveMap.createWithExpectedSize(expectedSize);
    }

    public static <K> MutablePositivePrimitivesMap<K> newMutablePositiveMap(PositivePrimitivesMap<K> inputMap) {
        return MutablePositiveTroveMap.create(inputMap);
    }

    public static <K> PositivePrimitivesMap<K> filterKeys(PositivePrimitivesMap<K> inputMap, Predicate<K> predicate) {
        return FilteredKeysWrapper.create(inputMap, predicate);
    }

    public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(Map<K, Float> inputMap) {
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(inputMap);
    }

    public static <K extends ISortable> SortedPositivePrimitiveMap<K> getSortedMap(PositivePrimitivesMap<K> unsortedMap) {
        return SortedPositivePrimitivesWrapper.create(unsortedMap);
    }

    public static <K> Optional<ImmutableNonEmptyPositivePrimitivesMap<K>> tryCreate(PositivePrimitivesMap<K> inputMap) {
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(inputMap);
    }

    public static <K> MutablePrimitivesMap<K> newMutableMap() {
        return MutablePrimitivesTroveMap.create();
    }

    public static <T> Set<T> getMergedSet(Iterable<Set<T>> sets) {
        Set<T> merged = Sets.newHashSet();
        for (Set<T> set : sets) {
            // Each union is an unmodifiable Guava view over the previous result and the next set,
            // so the result is a nested live view rather than a copy. An empty input returns the
            // starting empty HashSet.
            merged = Sets.union(merged, set);
        }
        return merged;
    }

    public static <K> MutablePrimitivesMap<K> newMutableMap(int size) {
        // Unlike the positive factory, size is passed to Trove unscaled.
        return MutablePrimitivesTroveMap.create(size);
    }
}
