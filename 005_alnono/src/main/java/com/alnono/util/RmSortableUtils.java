/*
 * Orders ISortable elements by comparing their getSortKey values with compareTo. The results are a
 * TreeMap, an insertion-ordered LinkedHashMap, a sorted list copy, or one string of all sort keys.
 * getLinkedHashMap takes its key order from sort, so the two methods always agree on order. None
 * of the methods changes its input.
 */
package com.alnono.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.ISortable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class RmSortableUtils {

	/**
	 * The TreeMap treats keys with equal sort keys as one key. With two such keys, putAll leaves a
	 * single entry that holds the first key met and the value of the last one in the input's
	 * iteration order.
	 */
	public static <K extends ISortable, V> SortedMap<K, V> getSortedMap(Map<K, V> unsortedMap) {
		Preconditions.checkNotNull(unsortedMap, "map must not be null");
		SortedMap<K, V> sortedMap = Maps.newTreeMap(new Comparator<ISortable>() {

			@Override
			public int compare(ISortable o1, ISortable o2) {
				return o1.getSortKey().compareTo(o2.getSortKey());
			}
		});
		sortedMap.putAll(unsortedMap);
		return sortedMap;
	}

	/**
	 * Unlike getSortedMap, keys with equal sort keys stay separate entries here, because
	 * LinkedHashMap matches keys by equals and hashCode; each value is read back from the input
	 * with map.get.
	 */
	public static <K extends ISortable, V> LinkedHashMap<K, V> getLinkedHashMap(Map<K, V> map) {
		Preconditions.checkNotNull(map, "map to sort must not be null");
		LinkedHashMap<K, V> orderedMap = Maps.newLinkedHashMap();
		List<K> sortedKeys = sort(map.keySet());
		for (K key : sortedKeys) {
			orderedMap.put(key, map.get(key));
		}
		return orderedMap;
	}

	/**
	 * Every key, the last included, is followed by RmConstants.SORT_DELIMITER, so keys "a" and "b"
	 * give "a@b@" and an empty list gives an empty string.
	 */
	public static <T extends ISortable> String getConcatenatedSortKeys(List<T> sortables) {
		Preconditions.checkNotNull(sortables, "sortable list must not be null");
		StringBuilder sortKey = new StringBuilder("");
		for (T type : sortables) {
			sortKey.append(type.getSortKey()).append(RmConstants.SORT_DELIMITER);
		}
		return sortKey.toString();
	}

	/**
	 * Sorts a copy, so the collection itself keeps its order; Collections.sort is stable, so
	 * elements with equal sort keys stay in the collection's iteration order.
	 */
	public static <T extends ISortable> List<T> sort(Collection<T> collection) {
		Preconditions.checkNotNull(collection, "collection must not be null");
		List<T> list = Lists.newArrayList(collection);
		Collections.sort(list, new Comparator<T>() {

			@Override
			public int compare(T o1, T o2) {
				return o1.getSortKey().compareTo(o2.getSortKey());
			}
		});

		return list;
	}

}
