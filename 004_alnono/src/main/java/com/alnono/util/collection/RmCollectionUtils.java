/*
 * Static helpers for collections. Most methods hand off to map classes in this package: mutable
 * positive maps, filtered-key and sorted wrappers, and immutable non-empty maps. The rest merge
 * sets, split lists and search iterables using Guava. The constructor is private and the class is
 * abstract, so it is used only through its static methods.
 */
package com.alnono.util.collection;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.ISortable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RmCollectionUtils {

	private RmCollectionUtils() {

	}

	public static <K> MutablePositivePrimitivesMap<K> newMutablePositiveMap() {
		return MutablePositiveTroveMap.create();
	}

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
			// Sets.union returns an unmodifiable live view, not a copy, so each pass wraps the
			// previous view. The result is an empty HashSet only when sets is empty.
			merged = Sets.union(merged, set);
		}
		return merged;
	}

	public static <T> Set<T> createMergedSet(Set<T>... sets) {
		Set<T> merged = Sets.newHashSet();
		for (Set<T> set : sets) {
			// Unlike getMergedSet, this copies every element into one new mutable HashSet.
			merged.addAll(set);
		}
		return merged;
	}

	public static <K> MutablePrimitivesMap<K> newMutableMap(int size) {
		return MutablePrimitivesTroveMap.create(size);
	}

	/**
	 * With 10 elements, offset 3 and partitionSize 4, this returns sizes 3, 4 and 3. The returned
	 * sublists are views over elements.
	 */
	public static <T> List<List<T>> getPartitions(List<T> elements, int offset, int partitionSize) {
		if (elements.isEmpty()) {
			return Lists.newArrayList();
		}
		if (offset == 0) {
			return Lists.partition(elements, partitionSize);
		}
		// An offset equal to size takes the last branch and still yields a single partition.
		if (offset > elements.size()) {
			List<List<T>> list = Lists.newArrayList();
			list.add(elements);
			return list;
		}
		List<List<T>> partitions = Lists.newArrayList();
		partitions.add(elements.subList(0, offset));
		partitions.addAll(Lists.partition(elements.subList(offset, elements.size()), partitionSize));
		return partitions;
	}

	public static <T> Optional<T> findFirst(Iterable<T> elements, Predicate<T> predicate) {
		for (T element : elements) {
			if (predicate.apply(element)) {
				// Guava's Optional.of rejects null, so a matching null element throws.
				return Optional.of(element);
			}
		}
		return Optional.absent();
	}
}
