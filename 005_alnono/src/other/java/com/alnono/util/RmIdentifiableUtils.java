/*
 * Helpers for IIdentifiable objects that work through their getId strings. They collect ids, sort
 * by id, build id-keyed maps, and filter or select elements by sets or lists of ids. Maps built by
 * createIdMap or getStringKeyedMap can feed getElementsWithIds and getOrderedSelection. Those two
 * look elements up by id and skip ids that have no entry.
 */
package com.alnono.util;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RmIdentifiableUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(RmIdentifiableUtils.class);

	private RmIdentifiableUtils() {
		// utility
	}

	/**
	 * A null collection gives an empty set; elements that share an id collapse into one entry, so
	 * the set can be smaller than the input.
	 */
	public static Set<String> getIds(@Nullable Collection<? extends IIdentifiable> collection) {
		Set<String> ids = Sets.newHashSet();
		if (collection == null) {
			return ids;
		}
		for (IIdentifiable identifiable : collection) {
			ids.add(identifiable.getId());
		}
		return ids;
	}

	/**
	 * Unlike getIds, this keeps list order and repeated ids.
	 */
	public static List<String> getOrderedIds(List<? extends IIdentifiable> identifiables) {
		List<String> ids = Lists.newArrayList();
		for (IIdentifiable identifiable : identifiables) {
			ids.add(identifiable.getId());
		}
		return ids;
	}

	/**
	 * Uses String.compareTo, which compares character by character, so "B" sorts before "a"; the
	 * sort is stable, so elements with equal ids keep the collection's iteration order.
	 */
	public static <T extends IIdentifiable> List<T> sortById(Collection<T> collection) {
		Preconditions.checkNotNull(collection, "collection must not be null");
		List<T> list = Lists.newArrayList(collection);
		Collections.sort(list, new Comparator<T>() {

			@Override
			public int compare(T o1, T o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});

		return list;
	}

	/**
	 * Fails on the first repeated id after logging both elements. HashBiMap also rejects one
	 * element stored under two different ids, because its values must be unique.
	 */
	public static <T extends IIdentifiable> BiMap<String, T> createIdMap(Collection<T> identifiables) {
		Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");
		BiMap<String, T> map = HashBiMap.create();
		for (T identifiable : identifiables) {
			String id = identifiable.getId();
			// put returns the element that was already under this id, so a non-null result means
			// two elements share the id.
			IIdentifiable previous = map.put(id, identifiable);
			if (previous != null) {
				LOGGER.error("encoutnered duplicate IDs for {} and {}", identifiable, previous);
				throw new IllegalArgumentException("duplicate ID: " + id);
			}
		}
		return map;
	}

	/**
	 * Keeps the order and repeats of elements, dropping each one whose id is in ids.
	 */
	public static <T extends IIdentifiable> List<T> getElementsWithoutIds(Set<String> ids, List<T> elements) {
		Preconditions.checkNotNull(ids, "id set must not be null");
		Preconditions.checkNotNull(elements, "elements list must not be null");
		List<T> filteredElements = Lists.newArrayList();
		for (T element : elements) {
			if (!ids.contains(element.getId())) {
				filteredElements.add(element);
			}
		}
		return filteredElements;
	}

	public static <T extends IIdentifiable> Set<T> getElementsWithIds(Set<String> ids, Set<T> elements) {
		Set<T> filteredElements = Sets.newHashSet();
		for (T element : elements) {
			if (ids.contains(element.getId())) {
				filteredElements.add(element);
			}
		}
		return filteredElements;
	}

	/**
	 * Ids that are missing from itemMap, or that map to null, are skipped.
	 */
	public static <T> Set<T> getElementsWithIds(Set<String> ids, Map<String, T> itemMap) {
		Set<T> elements = Sets.newHashSet();
		for (String id : ids) {
			T element = itemMap.get(id);
			if (element != null) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * Linear scan that returns the first match in iteration order; id must not be null because
	 * equals is called on it.
	 */
	public static <T extends IIdentifiable> Optional<T> tryFindElementWithId(String id, Collection<T> set) {
		for (T element : set) {
			if (id.equals(element.getId())) {
				return Optional.of(element);
			}
		}
		return Optional.absent();
	}

	/**
	 * When two keys share an id, the entry iterated later overwrites the earlier one.
	 */
	public static <K extends IIdentifiable, T> Map<String, T> getStringKeyedMap(Map<K, T> identifiableMap) {
		Preconditions.checkNotNull(identifiableMap, "map must not be null");
		Map<String, T> stringMap = Maps.newHashMap();

		for (Map.Entry<K, T> identifiableEntry : identifiableMap.entrySet()) {
			stringMap.put(identifiableEntry.getKey().getId(), identifiableEntry.getValue());
		}

		return stringMap;
	}

	/**
	 * Copies the entries under their ids like the plain overload, then rebuilds the result with
	 * tryCreate; get throws IllegalStateException if that Optional is absent.
	 */
	public static <K extends IIdentifiable, T> IImmutableNonEmptyPosDoubleMap<String> getStringKeyedMap(
	    IImmutableNonEmptyPosDoubleMap<K> identifiableMap) {
		Preconditions.checkNotNull(identifiableMap, "map must not be null");
		Map<String, Double> stringMap = Maps.newHashMap();

		for (Map.Entry<K, Double> identifiableEntry : identifiableMap.entrySet()) {
			stringMap.put(identifiableEntry.getKey().getId(), identifiableEntry.getValue());
		}

		return ImmutableNonEmptyPosDoublesHashMap.tryCreate(stringMap).get();
	}

	/**
	 * The result follows the order of ids, repeats included. For example, ids [b, a, b] over {a=A,
	 * b=B} give [B, A, B], and unknown ids are skipped.
	 */
	public static <T> List<T> getOrderedSelection(List<String> ids, Map<String, T> itemMap) {
		Preconditions.checkNotNull(ids, "list of ids must not be null");
		Preconditions.checkNotNull(itemMap, "item map must not be null");
		List<T> selection = Lists.newArrayList();
		for (String id : ids) {
			T element = itemMap.get(id);
			if (element != null) {
				selection.add(element);
			}
		}
		return selection;
	}

}
