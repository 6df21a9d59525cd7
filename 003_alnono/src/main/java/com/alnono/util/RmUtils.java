package com.alnono.util;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Doubles;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Utility functions.
 */
@Immutable public abstract class RmUtils
{

    private static final Log LOGGER = Log.with(RmUtils.class);

    /**
     * Number of decimal places kept by round(float).
     */
    private static final int PRECISION = 1;

    private RmUtils()
    {
    }

    /**
     * Partitions the provided elements into sets according to the assignment function.
     *
     * @param elements           The elements to partition
     * @param assignmentFunction The function defining the assignment of each element to a partition
     * @param <T>                Type of the to-be-partitioned elements
     * @param <K>                Type of the partition (this excludes null as a valid partition)
     * @return A map containing the partition as key and a set of elements in the partition as values.
     */
    public static <T, K> Map<K, Set<T>> getPartitions(final Set<T> elements,
                                                      final Function<T, K> assignmentFunction)
    {
        Preconditions.checkNotNull(elements, "element set must not be null");
        Preconditions.checkNotNull(assignmentFunction, "assignmentFunction must not be null");
        final Map<K, Set<T>> partitions = Maps.newHashMap();
        for (final T element : elements) {
            final K key = assignmentFunction.apply(element);
            // Elements with a null key belong to no partition, so no partition is ever empty.
            if (key != null) {
                addToKeyedSets(partitions, key, element);
            } else {
                LOGGER.debug("assignment function delivered null key for element: {}", element);
            }
        }
        return partitions;
    }

    public static <K, V> Map.Entry<K, V> createEntry(final K key, final V value)
    {
        // The entry is mutable through setValue and accepts a null key and value.
        return new AbstractMap.SimpleEntry<K, V>(key, value);
    }

    /**
     * Checks whether there is at least one entry in the provided map with a value greater equal MIN_VALUE.
     *
     * @param map The map to check
     * @param <K> The key type
     * @return True if there is at least one entry greater equal MIN_VALUE
     */
    public static <K> boolean hasGeqMinEntry(final Map<K, Float> map)
    {
        Preconditions.checkNotNull(map, "map to check must not be null");
        for (final Float value : map.values()) {
            // The threshold is inclusive: 0.01 counts, 0.0099 does not. Null and NaN values never
            // count, and an empty map gives false.
            if (value != null && value.floatValue() >= RmConstants.MIN_VALUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds all values of the provided array according to round(float).
     *
     * @param lpSolution The input array
     * @return An array with rounded values
     */
    public static float[] round(final float[] lpSolution)
    {
        // Writes into a new array and leaves the input unchanged.
        final float[] rounded = new float[lpSolution.length];
        for (int i = 0; i < lpSolution.length; i++) {
            rounded[i] = round(lpSolution[i]);
        }
        return rounded;
    }

    /**
     * Rounds the provided value to the defined PRECISION
     *
     * @param unrounded The real value
     * @return The rounded value
     */
    private static float round(final float unrounded)
    {
        // new BigDecimal(float) takes the exact binary value, so 0.35f, stored just below 0.35,
        // gives 0.3, while 2.25f gives 2.3. HALF_UP moves ties away from zero, so -2.25f gives
        // -2.3.
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(PRECISION, BigDecimal.ROUND_HALF_UP);
        return rounded.floatValue();
    }

    /**
     * Merges all collections into a set.
     *
     * @param collections The input collections
     * @param <T>         content type of the collections
     * @return A merged set of the collections' content
     */
    public static <T> Set<T> mergeToSet(final Collection<? extends Collection<T>> collections)
    {
        final Set<T> all = Sets.newHashSet();
        // A null inner collection throws.
        for (final Collection<T> collection : collections) {
            all.addAll(collection);
        }
        return all;
    }

    /**
     * Returns the indices of all values != 0 in the provided float array.
     *
     * @param array Input array of floats
     * @return set of integers with all indices of the non-zero values
     */
    public static Set<Integer> getNonZeroIndices(final float[] array)
    {
        Preconditions.checkNotNull(array, "input array must not be null");
        final Set<Integer> indices = Sets.newHashSet();
        for (int i = 0; i < array.length; i++) {
            // -0.0f equals 0 and is left out. NaN compares unequal to 0 and is included.
            if (array[i] != 0) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Sums the doubles, ignoring null values
     *
     * @param values Input doubles
     * @return the sum of all doubles
     */
    public static float sumDoubles(final Iterable<Double> values)
    {
        Preconditions.checkNotNull(values, "value collection must not be null");
        float sum = 0.0f;
        for (final Double value : values) {
            if (value == null) {
                LOGGER.debug("encountered null value - ignored");
                continue;
            }
            // Each value is narrowed to float and summed in float, so the result has float
            // precision. Values beyond about 3.4e38 become infinity.
            sum += value.floatValue();
        }
        return sum;
    }

    /**
     * Performs the toString() operation for maps. It follows the URL schema for query parameters: [k1=v1&k2=v2...]
     *
     * @param map The input map
     * @param <K> The key type
     * @param <V> The value type
     * @return the result string
     */
    public static <K, V> String toString(final Map<K, V> map)
    {
        Preconditions.checkNotNull(map, "map to join must not be null");
        // Guava's Joiner throws NullPointerException on a null key or value. The output has no
        // brackets or escaping: {a=1, b=2} gives "a=1&b=2", in the map's iteration order.
        return Joiner.on("&").withKeyValueSeparator("=").join(map);
    }

    /**
     * Adds the value to a key
     *
     * @param map The map to manipulate
     * @param key The key to increment
     * @param value The value to add
     * @param <K> Type of the changed keys
     */
    public static <K> void addDoublesKeywise(final Map<K, Double> map, final K key, final double value)
    {
        // A key present with a null value throws on unboxing.
        if (map.containsKey(key)) {
            final double newValue = map.get(key).doubleValue() + value;
            map.put(key, newValue);
        } else {
            map.put(key, value);
        }
    }

    /**
     * Adds a value to a key requiring the key to a set. If the key is not present, then a new set will be created and set as value for the key.
     *
     * @param map   The map to manipulate
     * @param key   The key to change
     * @param value The value to add to the value set
     * @param <K>   Type of the key that is to change
     * @param <V>   Type of the value
     */
    public static <K, V> boolean addToKeyedSets(final Map<K, Set<V>> map, final K key, final V value)
    {
        // Returns false only if the value was already in the key's set. A new key always gets a
        // fresh mutable HashSet and true.
        if (map.containsKey(key)) {
            return map.get(key).add(value);
        } else {
            final Set<V> newSet = Sets.newHashSet();
            final boolean contained = newSet.add(value);
            map.put(key, newSet);
            return contained;
        }
    }

    /**
     * Adds a value to a list requiring the key to a set. If the key is not present, then a new list will be created and set as value for the key.
     *
     * @param map   The map to manipulate
     * @param key   The key to change
     * @param value The value to add to the value set
     * @param <K>   Type of the key that is to change
     * @param <V>   Type of the value
     */
    public static <K, V> boolean addToKeyedLists(final Map<K, List<V>> map, final K key, final V value)
    {
        if (map.containsKey(key)) {
            return map.get(key).add(value);
        } else {
            // A new key gets a fresh mutable ArrayList, whose first add returns true.
            final List<V> newSet = Lists.newArrayList();
            final boolean contained = newSet.add(value);
            map.put(key, newSet);
            return contained;
        }
    }

    /**
     * Creates a single interval [min(start), max(end)] from the given intervals.
     *
     * @param intervals The input intervals
     * @param <T> Input interval type
     * @return A single, joint interval
     */
    public static <T extends IIntegerInterval> IIntegerInterval getMergedIntervals(final Collection<T> intervals)
    {
        Preconditions.checkNotNull(intervals, "interval collection must not be null");
        LOGGER.debug("merge intervals: {}", Joiner.on(",").join(intervals));
        if (intervals.size() == 0) {
            return IntegerInterval.EMPTY;
        }

        // Gaps are not checked: [1,2] and [8,9] merge to [1,9], and [3,5] and [1,4] give [1,5].
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (final T interval : intervals) {
            start = Math.min(start, interval.getStart());
            end = Math.max(end, interval.getEnd());
        }
        final IIntegerInterval newInterval = new IntegerInterval(start, end);
        LOGGER.debug("created new interval: {}", newInterval);
        return newInterval;
    }

    /**
     * Returns the maximal value out of all integers
     *
     * @param value The first integer
     * @param nullableValue The optional, second integer
     * @return The maximal value of both if the optional value is present, otherwise value
     */
    public static int getOptionalMax(final int value, final Optional<Integer> nullableValue)
    {
        if (!nullableValue.isPresent()) {
            return value;
        }
        return Math.max(value, nullableValue.get());
    }

    /**
     * Returns the minimal value out of all longs
     *
     * @param value The first long
     * @param nullableValue The optional, second long
     * @return The minimal value of both if the optional value is present, otherwise value
     */
    public static long getOptionalMin(final long value, final Optional<Long> nullableValue)
    {
        if (!nullableValue.isPresent()) {
            return value;
        }
        return Math.min(value, nullableValue.get());
    }

    /**
     * Checks whether the value and the optional value are different
     *
     * @param value The actual value
     * @param nullableValue the nullable, optional value
     * @return true if the input value is different from the optional value
     */
    public static <T> boolean isUnequalToOptional(final T value, final Optional<T> nullableValue)
    {
        Preconditions.checkNotNull(value, "object must not be null");
        // An absent Optional counts as unequal, so the result is true.
        if (nullableValue.isPresent()) {
            return !value.equals(nullableValue.get());
        } else {
            return true;
        }
    }

    /**
     * Sorts the elements by descending values and returns the ordering.
     *
     * @param map   The input map
     * @param <T>   The key type (sorted elements)
     * @return the elements in descending order according to the values
     */
    public static <T> List<T> getReverseOrderWithNumericalValues(final PositivePrimitivesMap<T> map)
    {
        final List<T> ordered = Lists.newArrayList(map.keySet());
        Collections.sort(ordered, new Comparator<T>()
        {
            @Override
            public int compare(final T o1, final T o2)
            {
                // Arguments are swapped to sort descending. The sort is stable, so equal values
                // keep key-set order.
                return Doubles.compare(map.get(o2), map.get(o1));
            }
        });
        return ordered;
    }

    /**
     * Determines all intervals that are fully included in the input interval (edge values included). This method does not consider partial overlaps.
     * Null entries in the set are logged and skipped.
     *
     * @param inputInterval The comparison interval
     * @param intervals The interval set to filter
     * @param <T1> Type of the input interval
     * @param <T2> Type of the intervals in the set
     * @return all intervals that are included in the input interval
     */
    public static <T1 extends IIntegerInterval, T2 extends IIntegerInterval> Set<T2>
    getContainedIntervals(final T1 inputInterval, final Set<T2> intervals)
    {
        final int baseEnd = inputInterval.getEnd();
        final int baseStart = inputInterval.getStart();
        // Copies the filtered view, so the result does not follow later changes to the input set.
        final Set<T2> intervalsInBaseInterval = Sets.newHashSet(Sets.filter(intervals, new Predicate<T2>()
        {
            @Override
            public boolean apply(final T2 input)
            {
                if (input == null) {
                    LOGGER.error("found null reference");
                    return false;
                }
                final int inputEnd = input.getEnd();
                final int inputStart = input.getStart();
                // Both edges are inclusive: with base [2,8], [2,8] and [3,5] pass, while [1,5] and
                // [3,9] do not.
                return inputEnd <= baseEnd && inputStart >= baseStart;
            }
        }));
        return intervalsInBaseInterval;
    }

    /**
     * Computes the maximal end of all intervals in the set.
     * Precondition: set must not be empty or null
     *
     * @param rmIntervals Input set of intervals (size > 0)
     * @return end of the interval that ends the latest
     */
    public static int getMaxEnd(final Set<? extends IIntegerInterval> rmIntervals)
    {
        Preconditions.checkNotNull(rmIntervals, "interval set must not be null");
        // The non-empty check keeps the MIN_VALUE seed from being returned for an empty set.
        Preconditions.checkArgument(!rmIntervals.isEmpty(), "interval set must not be empty");
        int maxEnd = Integer.MIN_VALUE;
        for (final IIntegerInterval interval : rmIntervals) {
            maxEnd = Math.max(maxEnd, interval.getEnd());
        }
        return maxEnd;
    }

    /**
     * Computes the minimal start of all intervals in the set.
     * Precondition: set must not be empty or null
     *
     * @param rmIntervals Input set of intervals (size > 0)
     * @return start of the interval that starts first
     */
    public static int getMinStart(final Set<? extends IIntegerInterval> rmIntervals)
    {
        Preconditions.checkNotNull(rmIntervals, "interval set must not be null");
        // The non-empty check keeps the MAX_VALUE seed from being returned for an empty set.
        Preconditions.checkArgument(!rmIntervals.isEmpty(), "interval set must not be empty");
        int minStart = Integer.MAX_VALUE;
        for (final IIntegerInterval interval : rmIntervals) {
            minStart = Math.min(minStart, interval.getStart());
        }
        return minStart;
    }

    /**
     * Sets the coefficient at the indices in given the set of indices to the given value.
     *
     * @param indices Set of indices to set to the value
     * @param value New coefficient value
     * @param coefficients Input double array
     */
    public static void setCoefficientForIndices(final Set<Integer> indices,
                                                            final float value,
                                                            final double[] coefficients)
    {
        Preconditions.checkNotNull(indices, "indices must not be null");
        Preconditions.checkNotNull(coefficients, "coefficients array must not be null");
        for (final int index : indices) {
            // The float is widened to double. An index outside the array throws
            // ArrayIndexOutOfBoundsException, possibly after other indices were already written. A
            // null index throws on unboxing.
            coefficients[index] = value;
        }
    }

    /**
     * Returns a map with all entries from the unfiltered map with a key contained in the keySet.
     *
     * @param unfiltered Input map
     * @param keySet Set of key to include in the new map
     * @param <K> Type of the keys
     * @param <V> Type of the values
     * @return The filtererd map
     */
    public static <K, V> Map<K, V> filterMapByKeys(final Map<K, V> unfiltered, final Set<K> keySet)
    {
        Preconditions.checkNotNull(unfiltered, "input map must not be null");
        Preconditions.checkNotNull(keySet, "filter key set must not be null");
        // Returns Guava's live view. Later changes to the map or to keySet show in it, and putting
        // a key outside keySet throws IllegalArgumentException.
        return Maps.filterKeys(unfiltered, new Predicate<K>()
        {
            @Override
            public boolean apply(final K input)
            {
                return keySet.contains(input);
            }
        });
    }

    /**
     * Merges both collections into a single, mutable set.
     *
     * @param collection Input collection 1
     * @param collection2 Input collection 2
     * @param <T> Type of the two collection's elements
     * @return Set with union of both collections' elements
     */
    public static <T> Set<T> getMergedMutableSet(final Collection<T> collection, final Collection<T> collection2)
    {
        Preconditions.checkNotNull(collection, "collection must not be null");
        Preconditions.checkNotNull(collection2, "collection must not be null");
        final Set<T> union = Sets.newHashSet(collection);
        union.addAll(collection2);
        return union;
    }

    /**
     * Filters the map by the keys in the corresponding set - is the set is null, then an empty map will be returned.
     * @param unfiltered the map to filter
     * @param keySet the key set used to filter (if null, then a new map will be returned)
     * @param <K> the key type
     * @param <V> the value type
     * @return the filtered map
     */
    public static <K, V> Map<K, V> filterMapByNullableKeys(final Map<K, V> unfiltered,
                                                                      final @Nullable Set<K> keySet)
    {
        if (keySet == null) {
            // Unlike the view returned otherwise, a null key set yields a new, empty, mutable
            // HashMap.
            return Maps.newHashMap();
        }
        return filterMapByKeys(unfiltered, keySet);
    }

    /**
     * Adds all values and finally returns the sum if at least one non-null value has been found.
     * 
     * @param nullableSummands the summands, each of which may be null
     * @return The sum of all summands or absent if all summands are null
     */
    public static Optional<Long> getOptionalSum(final Long... nullableSummands)
    {
        Preconditions.checkNotNull(nullableSummands, "input must not be null");
        long sum = 0;
        boolean nonNullFound = false;
        for (final Long nullableSummand : nullableSummands) {
            if (nullableSummand != null) {
                // Overflow wraps silently: Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
                sum += nullableSummand;
                nonNullFound = true;
            }
        }
        // Tells all-null apart from a zero sum: (null, 0L) gives Optional.of(0), while no
        // arguments or only nulls give absent.
        if(!nonNullFound) {
            return Optional.absent();
        }
        return Optional.of(sum);
    }

    /**
     * Checks whether all booleans are false.
     *
     * @param bools the booleans to check
     * @return True if all booleans are false (o/w false)
     */
    public static boolean isAllFalse(final boolean... bools)
    {
        Preconditions.checkNotNull(bools, "input must not be null");
        // An empty argument list gives true.
        for (final boolean bool : bools) {
            if (bool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds all floats
     *
     * @param floats the floats to add
     * @return sum of all floats
     */
    public static float sum(final float... floats)
    {
        Preconditions.checkNotNull(floats, "input must not be null");
        // No arguments give 0.
        float sum = 0;
        for (final float value : floats) {
            sum += value;
        }
        return sum;
    }

    public static float[] toFloatArray(final double[] doubles)
    {
        Preconditions.checkNotNull(doubles, "input must not be null");
        final float[] floats = new float[doubles.length];
        for (int i = 0; i < floats.length; i++) {
            // Narrowing loses precision, and doubles beyond float range become infinity: 1e39
            // gives Infinity.
            floats[i] = (float) doubles[i];
        }
        return floats;
    }
}
