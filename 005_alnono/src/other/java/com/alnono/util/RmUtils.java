/*
 * Static helpers for grouping elements into keyed sets or lists, adding and subtracting maps of
 * Double values, rounding arrays, and spanning or filtering IIntegerInterval values. Map
 * arithmetic uses RmConstants.MIN_DOUBLE as a floor. The subtraction methods drop entries that end
 * at or below it, and hasGeqMinEntry looks for a value at or above it. getPartitions builds on
 * addToKeyedSets. The collection form of addDoublesKeywise folds the two-map form, which calls the
 * single-key form for each entry.
 */
package com.alnono.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Doubles;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public abstract class RmUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(RmUtils.class);

	/**
	 * Number of decimal places that round keeps.
	 */
	private static final int PRECISION = 1;

	private RmUtils() {
		// utility
	}

	/**
	 * Each element goes into a HashSet under the key the function returns, and elements mapped to
	 * null are left out. For example, {1, 2, 3} with a parity function gives {odd=[1, 3],
	 * even=[2]}.
	 */
	public static <T, K> Map<K, Set<T>> getPartitions(Set<T> elements, Function<T, K> assignmentFunction) {
		Preconditions.checkNotNull(elements, "element set must not be null");
		Preconditions.checkNotNull(assignmentFunction, "assignmentFunction must not be null");
		Map<K, Set<T>> partitions = Maps.newHashMap();
		for (T element : elements) {
			K key = assignmentFunction.apply(element);
			if (key != null) {
				RmUtils.addToKeyedSets(partitions, key, element);
			} else {
				LOGGER.debug("assignment function delivered null key for element: {}", element);
			}
		}
		return partitions;
	}

	/**
	 * SimpleEntry is mutable, so setValue works on the returned entry.
	 */
	public static <K, V> Map.Entry<K, V> createEntry(K key, V value) {
		return new AbstractMap.SimpleEntry<K, V>(key, value);
	}

	/**
	 * Null values are skipped and the threshold is inclusive: 0.01 counts, 0.009 does not. An
	 * empty map gives false.
	 */
	public static <K> boolean hasGeqMinEntry(Map<K, Double> map) {
		Preconditions.checkNotNull(map, "map to check must not be null");
		for (Double value : map.values()) {
			if (value != null && value >= RmConstants.MIN_DOUBLE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a new array and leaves the input untouched.
	 */
	public static double[] round(double[] lpSolution) {
		double[] rounded = new double[lpSolution.length];
		for (int i = 0; i < lpSolution.length; i++) {
			rounded[i] = RmUtils.round(lpSolution[i]);
		}
		return rounded;
	}

	private static double round(double unrounded) {
		// new BigDecimal(double) takes the exact binary value, so 0.25 rounds up to 0.3, but 0.15,
		// stored just below 0.15, rounds to 0.1. NaN or infinite input throws
		// NumberFormatException.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(RmUtils.PRECISION, BigDecimal.ROUND_HALF_UP);
		return rounded.doubleValue();
	}

	/**
	 * Union of all collections, with duplicates removed.
	 */
	public static <T> Set<T> mergeToSet(Collection<? extends Collection<T>> collections) {
		Set<T> all = Sets.newHashSet();
		for (Collection<T> collection : collections) {
			all.addAll(collection);
		}
		return all;
	}

	/**
	 * Negative zero compares equal to 0, so it is not reported, while NaN compares unequal, so its
	 * index is included.
	 */
	public static Set<Integer> getNonZeroIndices(double[] array) {
		Preconditions.checkNotNull(array, "input array must not be null");
		Set<Integer> indices = Sets.newHashSet();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				indices.add(i);
			}
		}
		return indices;
	}

	/**
	 * Null values are skipped and an empty iterable gives 0.
	 */
	public static double sum(Iterable<Double> values) {
		Preconditions.checkNotNull(values, "value collection must not be null");
		double sum = 0d;

		for (Double value : values) {
			if (value == null) {
				LOGGER.debug("encountered null value - ignored");
				continue;
			}
			sum += value;
		}
		return sum;
	}

	/**
	 * For example, {a=1, b=2} becomes "a=1&b=2", in the map's iteration order.
	 */
	public static <K, V> String toString(Map<K, V> map) {
		Preconditions.checkNotNull(map, "map to join must not be null");
		return Joiner.on("&").withKeyValueSeparator("=").join(map);
	}

	/**
	 * Changes and returns the given map. An entry stays only if the result is strictly above
	 * MIN_DOUBLE: 5.0 minus 4.995 leaves 0.005, so the key is removed. A result of exactly 0.01 is
	 * removed too. An unknown key leaves the map unchanged.
	 */
	public static <K> Map<K, Double> subtractAndRemoveFromMapIfNotPositive(Map<K, Double> inputMap,
	    K subtractionkey, double subtractionAmount) {

		Preconditions.checkNotNull(inputMap, "input map must not be null");
		Preconditions.checkNotNull(subtractionkey, "key must not be null");

		Double oldValue = inputMap.get(subtractionkey);
		if (oldValue == null) {
			LOGGER.debug("encountered unknown key for subtraction: {}", subtractionkey);
			return inputMap;
		}

		double newValue = oldValue - subtractionAmount;
		if (newValue > RmConstants.MIN_DOUBLE) {
			inputMap.put(subtractionkey, newValue);
		} else {
			inputMap.remove(subtractionkey);
		}

		return inputMap;
	}

	/**
	 * Builds a new map and leaves both inputs unchanged. Keys found only in minusMap are ignored,
	 * and keys missing from minusMap are copied as they are, even below the threshold. For
	 * example, {a=3, b=1} minus {a=2.995, c=1} gives {b=1}.
	 */
	public static <K> Map<K, Double> subtractAndRemoveFromMapIfNotPositive(Map<K, Double> inputMap, Map<K, Double> minusMap) {
		Preconditions.checkNotNull(inputMap, "input map must not be null");
		Preconditions.checkNotNull(minusMap, "subtraction map must not be null");

		Map<K, Double> newMap = Maps.newHashMap();
		for (Map.Entry<K, Double> entry : inputMap.entrySet()) {
			K key = entry.getKey();
			if (!minusMap.containsKey(key)) {
				LOGGER.debug("encountered unknown key for subtraction: {}", key);
				newMap.put(key, entry.getValue());
				continue;
			}

			double oldValue = entry.getValue();
			double minus = minusMap.get(key);
			double newValue = oldValue - minus;

			if (newValue > RmConstants.MIN_DOUBLE) {
				newMap.put(key, newValue);
			}
		}

		return newMap;
	}

	/**
	 * Changes the map in place, adding value to an existing entry or inserting it as the first
	 * value.
	 */
	public static <K> void addDoublesKeywise(Map<K, Double> map, K key, double value) {
		if (map.containsKey(key)) {
			double newValue = map.get(key) + value;
			map.put(key, newValue);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Starts from a copy of map1, so neither input changes. For example, {a=1} plus {a=2, b=3}
	 * gives {a=3, b=3}.
	 */
	public static <K> Map<K, Double> addDoublesKeywise(Map<K, Double> map1, Map<K, Double> map2) {
		Preconditions.checkNotNull(map1, "map must not be null");
		Preconditions.checkNotNull(map2, "map must not be null");
		Map<K, Double> sumMap = Maps.newHashMap(map1);
		for (Map.Entry<K, Double> entry : map2.entrySet()) {
			RmUtils.addDoublesKeywise(sumMap, entry.getKey(), entry.getValue());
		}
		return sumMap;
	}

	/**
	 * Each step builds a fresh map from the running total; an empty collection gives an empty map.
	 */
	public static <K> Map<K, Double> addDoublesKeywise(Collection<Map<K, Double>> maps) {
		Preconditions.checkNotNull(maps, "maps must not be null");
		Map<K, Double> sumMap = Maps.newHashMap();
		for (Iterator<Map<K, Double>> iterator = maps.iterator(); iterator.hasNext();) {
			sumMap = RmUtils.addDoublesKeywise(sumMap, iterator.next());
		}
		return sumMap;
	}

	/**
	 * Creates the set on first use for a key. Returns whether value was newly added, so a repeat
	 * under the same key gives false.
	 */
	public static <K, V> boolean addToKeyedSets(Map<K, Set<V>> map, K key, V value) {
		if (map.containsKey(key)) {
			return map.get(key).add(value);
		} else {
			Set<V> newSet = Sets.newHashSet();
			boolean contained = newSet.add(value);
			map.put(key, newSet);
			return contained;
		}
	}

	/**
	 * List counterpart of addToKeyedSets that keeps duplicates and insertion order.
	 */
	public static <K, V> boolean addToKeyedLists(Map<K, List<V>> map, K key, V value) {
		if (map.containsKey(key)) {
			return map.get(key).add(value);
		} else {
			List<V> newSet = Lists.newArrayList();
			boolean contained = newSet.add(value);
			map.put(key, newSet);
			return contained;
		}
	}

	/**
	 * Returns one interval from the smallest start to the largest end, so gaps are covered: [1,3]
	 * and [7,9] give [1,9]. An empty collection gives IntegerInterval.EMPTY.
	 */
	public static <T extends IIntegerInterval> IIntegerInterval getMergedIntervals(Collection<T> intervals) {
		Preconditions.checkNotNull(intervals, "interval collection must not be null");
		LOGGER.debug("merge intervals: {}", Joiner.on(",").join(intervals));

		if (intervals.size() == 0) {
			return IntegerInterval.EMPTY;
		}
		int start = Integer.MAX_VALUE;
		int end = Integer.MIN_VALUE;

		for (T interval : intervals) {
			start = Math.min(start, interval.getStart());
			end = Math.max(end, interval.getEnd());
		}

		IIntegerInterval newInterval = new IntegerInterval(start, end);
		LOGGER.debug("created new interval: {}", newInterval);
		return newInterval;
	}

	/**
	 * An absent optional leaves value as the result.
	 */
	public static int getOptionalMax(int value, Optional<Integer> optionalValue) {
		if (!optionalValue.isPresent()) {
			return value;
		}
		return Math.max(value, optionalValue.get());
	}

	/**
	 * An absent optional leaves value as the result.
	 */
	public static long getOptionalMin(long value, Optional<Long> optionalValue) {
		if (!optionalValue.isPresent()) {
			return value;
		}
		return Math.min(value, optionalValue.get());
	}

	/**
	 * An absent optional counts as unequal; object must be non-null because equals is called on
	 * it.
	 */
	public static <T> boolean isUnequalToOptional(T object, Optional<T> optionalObject) {
		Preconditions.checkNotNull(object, "object must not be null");
		if (optionalObject.isPresent()) {
			return !object.equals(optionalObject.get());
		}
		return true;
	}

	/**
	 * produces a list whose elements are ordered in reverse order with respect to the numerical values provided in the map
	 *
	 * @param map
	 *            the map as input for the order elements.
	 * @param <T>
	 *            the type of the elements to order
	 * @return the elements as a list
	 */
	public static <T> List<T> getReverseOrderWithNumericalValues(final Map<T, Double> map) {
		// Largest value first: {a=1, b=3, c=2} gives [b, c, a]. Every key needs a non-null value,
		// because Doubles.compare unboxes map.get. Ties keep keySet order because the sort is
		// stable.
		List<T> ordered = Lists.newArrayList(map.keySet());
		Collections.sort(ordered, new Comparator<T>() {

			@Override
			public int compare(T o1, T o2) {
				return Doubles.compare(map.get(o2), map.get(o1));
			}
		});
		return ordered;
	}

	/**
	 * returns all intervals that are fully contained in the given interval
	 *
	 * @param baseInterval
	 *            the base interval to use
	 * @param intervals
	 *            the intervals to evaluate
	 * @param <T1>
	 *            the base interval type
	 * @param <T2>
	 *            the intervals type
	 * @return all intervals fully contained in base interval
	 */
	public static <T1 extends IIntegerInterval, T2 extends IIntegerInterval> Set<T2>
	    getContainedIntervals(final T1 baseInterval,
	        Set<T2> intervals) {
		// Containment is inclusive at both ends: base [2,8] keeps [2,8] and [3,5] but not [1,4].
		// The filtered view is copied into a new HashSet before it is returned.
		final int baseEnd = baseInterval.getEnd();
		final int baseStart = baseInterval.getStart();
		Set<T2> intervalsInBaseInterval = Sets.newHashSet(Sets.filter(intervals, new Predicate<T2>() {
			@Override
			public boolean apply(T2 input) {
				int inputEnd = input.getEnd();
				int inputStart = input.getStart();
				return inputEnd <= baseEnd && inputStart >= baseStart;
			}
		}));
		return intervalsInBaseInterval;
	}

	/**
	 * Throws IllegalArgumentException when empty; Math.max makes the result NaN if any value is
	 * NaN.
	 */
	public static double getMax(Collection<Double> values) {
		Preconditions.checkArgument(!values.isEmpty(), "collection must not be empty");
		double max = Double.NEGATIVE_INFINITY;
		for (double value : values) {
			max = Math.max(max, value);
		}

		return max;
	}

	/**
	 * Throws IllegalArgumentException when empty; Math.min makes the result NaN if any value is
	 * NaN.
	 */
	public static double getMin(Collection<Double> values) {
		Preconditions.checkArgument(!values.isEmpty(), "collection must not be empty");
		double min = Double.MAX_VALUE;
		for (double value : values) {
			min = Math.min(min, value);
		}

		return min;
	}

	/**
	 * Rejecting an empty set keeps the Integer.MIN_VALUE start value from being returned.
	 */
	public static int getMaxEnd(Set<? extends IIntegerInterval> intervals) {
		Preconditions.checkNotNull(intervals, "interval set must not be null");
		Preconditions.checkArgument(!intervals.isEmpty(), "interval set must not be empty");

		int maxEnd = Integer.MIN_VALUE;
		for (IIntegerInterval interval : intervals) {
			maxEnd = Math.max(maxEnd, interval.getEnd());
		}

		return maxEnd;
	}

	/**
	 * Rejecting an empty set keeps the Integer.MAX_VALUE start value from being returned.
	 */
	public static int getMinStart(Set<? extends IIntegerInterval> intervals) {
		Preconditions.checkNotNull(intervals, "interval set must not be null");
		Preconditions.checkArgument(!intervals.isEmpty(), "interval set must not be empty");

		int minStart = Integer.MAX_VALUE;
		for (IIntegerInterval interval : intervals) {
			minStart = Math.min(minStart, interval.getStart());
		}

		return minStart;

	}

	/**
	 * Writes value at each index in place and leaves other positions as they are; every index must
	 * lie within the array.
	 */
	public static void setCoefficientForIndices(Set<Integer> indices, double value, double[] coefficients) {
		Preconditions.checkNotNull(indices, "indices must not be null");
		Preconditions.checkNotNull(coefficients, "coefficients array must not be null");

		for (int index : indices) {
			coefficients[index] = value;
		}
	}

	/**
	 * Returns a live Guava view, not a copy, so later changes to unfiltered or keySet show through
	 * it. Putting a key outside keySet into the view throws IllegalArgumentException.
	 */
	public static <K, V> Map<K, V> filterMap(Map<K, V> unfiltered, final Set<K> keySet) {
		Preconditions.checkNotNull(unfiltered, "input map must not be null");
		Preconditions.checkNotNull(keySet, "filter key set must not be null");

		return Maps.filterKeys(unfiltered, new Predicate<K>() {

			@Override
			public boolean apply(K input) {
				return keySet.contains(input);
			}
		});
	}

	/**
	 * Returns a new HashSet, so the caller can change it without touching either input.
	 */
	public static <T> Set<T> getMergedMutableSet(Collection<T> collection1, Collection<T> collection2) {
		Preconditions.checkNotNull(collection1, "collection must not be null");
		Preconditions.checkNotNull(collection2, "collection must not be null");
		Set<T> union = Sets.newHashSet(collection1);
		union.addAll(collection2);
		return union;
	}

}
