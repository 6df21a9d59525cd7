package com.alnono.util;

import com.atlassian.pocketknife.api.logging.Log;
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

public abstract class RmIdentifiableUtils
{

    private static final Log LOGGER = Log.with(RmIdentifiableUtils.class);

    /**
     * The private constructor, together with abstract, keeps this class from being instantiated.
     */
    private RmIdentifiableUtils()
    {
    }

    public static Set<String> getIds(final @Nullable Collection<? extends IIdentifiable> identifiables)
    {
        final Set<String> ids = Sets.newHashSet();
        // A null collection gives an empty, mutable set. Repeated IDs collapse to one entry.
        if (identifiables == null) {
            return ids;
        }
        for (final IIdentifiable identifiable : identifiables) {
            ids.add(identifiable.getId());
        }
        return ids;
    }

    /**
     * Keeps input order and repeated IDs, unlike getIds.
     */
    public static List<String> getOrderedIds(final List<? extends IIdentifiable> identifiables)
    {
        final List<String> ids = Lists.newArrayList();
        for (final IIdentifiable identifiable : identifiables) {
            ids.add(identifiable.getId());
        }
        return ids;
    }

    /**
     * Returns a new set of the elements whose ID equals the given one.
     */
    public static <T extends IIdentifiable> Set<T> getElementsWithId(final String id, final Collection<T> identifiables)
    {
        final Set<T> elements = Sets.newHashSet();
        for (final T identifiable : identifiables) {
            if (id.equals(identifiable.getId())) {
                elements.add(identifiable);
            }
        }
        return elements;
    }

    public static <T extends IIdentifiable> List<T> sortById(final Collection<T> adaptableList)
    {
        Preconditions.checkNotNull(adaptableList, "collection must not be null");
        // Sorts a copy, so the input is untouched. The sort is stable, so equal IDs keep their
        // input order.
        final List<T> sortedValues = Lists.newArrayList(adaptableList);
        Collections.sort(sortedValues, new Comparator<T>()
        {

            @Override
            public int compare(final T o1, final T o2)
            {
                return o1.getId().compareTo(o2.getId());
            }
        });
        return sortedValues;
    }

    /**
     * Checks whether IDs are distinct and creates a map which contains all list
     * elements with the IIdentifier's ID as a key to the element.
     *
     * @param identifiables A list of all elements
     *
     * @return A bimaps that maps the ID of an element to the element and vice
     *         versa.
     */
    @SuppressWarnings("unchecked")
	public static <T extends IIdentifiable> BiMap<String, T> createIdMap(final Collection<T> identifiables)
    {
        Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");
        final HashBiMap<String, T> idMap = HashBiMap.create();
        for (final T identifiable : identifiables) {
            final String id = identifiable.getId();

            // Two elements with the same ID, or the same element twice, return a previous value
            // here. Equal elements under different IDs make HashBiMap itself throw
            // IllegalArgumentException.
            final IIdentifiable previous = idMap.put(id, identifiable);
            if (previous != null) {
                LOGGER.error("encoutnered duplicate IDs for {} and {}", identifiable, previous);
                throw new IllegalArgumentException("duplicate ID: " + id);
            }
        }
        return idMap;
    }

    public static <T extends IIdentifiable> List<T> getElementsWithoutIds(final Set<String> ids, final List<T> elements)
    {
        Preconditions.checkNotNull(ids, "id set must not be null");
        Preconditions.checkNotNull(elements, "elements list must not be null");
        final List<T> filteredElements = Lists.newArrayList();
        // Keeps input order and repeated elements.
        for (final T element : elements) {
            if (!ids.contains(element.getId())) {
                filteredElements.add(element);
            }
        }
        return filteredElements;
    }

    public static <T extends IIdentifiable> Set<T> getElementsWithIds(final Set<String> ids, final Set<T> elements)
    {
        final Set<T> filteredElements = Sets.newHashSet();
        for (final T element : elements) {
            if (ids.contains(element.getId())) {
                filteredElements.add(element);
            }
        }
        return filteredElements;
    }

    /**
     * Returns all items indicated by a list of IDs. Therefore it uses the
     * provided map of IDs and items.
     *
     * @param ids The set of IDs of to-be-returned items
     * @param itemMap The map to search for items by the given IDs
     * @param <T> the type of items
     *
     * @return A set of all items with the given IDs
     */
    public static <T> Set<T> getElementsWithIds(final Set<String> ids, final Map<String, T> itemMap)
    {
        final Set<T> elements = Sets.newHashSet();
        for(final String id : ids) {
            // IDs without an entry, or mapped to null, are skipped.
            final T element = itemMap.get(id);
            if(null != element) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Returns the first element which has the same id. May use {@link #createIdMap(Collection)} for better performance  if the
     * same set is used multiple times.
     *
     * @param id the id to find
     * @param identifiables all identifiables to search in
     * @return the element if found
     */
    public static <T extends IIdentifiable> Optional<T> tryFindElementWithId(final String id,
                                                                             final Collection<T> identifiables)
    {
        for (final T element : identifiables) {
            // Calling equals on the search id means elements with a null ID are passed over. A
            // null search id throws.
            if (id.equals(element.getId())) {
                return Optional.of(element);
            }
        }
        return Optional.absent();
    }

    /**
     * Creates a new map with the keys being the IDs of the original keys and the same values.
     * 
     * @param identifiableMap The map to transform
     * @param <T> the type of entry values
     * @return A map with String ids as keys
     * @throws NullPointerException if the map contains a null key
     */
    public static <K extends IIdentifiable, T> Map<String, T> getStringKeyedMap(final Map<K, T> identifiableMap)
    {
        Preconditions.checkNotNull(identifiableMap, "map must not be null");
        final Map<String, T> stringMap = Maps.newHashMap();
        for(final Map.Entry<K, T> identifiableEntry : identifiableMap.entrySet()) {
            // If two keys share an ID, the entry iterated last wins.
            stringMap.put(identifiableEntry.getKey().getId(), identifiableEntry.getValue());
        }
        return stringMap;
    }

}
