package com.alnono.roadmap.common.scheduling.trafo;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of various transformation utilities.
 * 
 */
public abstract class TransformationUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransformationUtils.class);

	private TransformationUtils() {
	}

	/**
	 * Retrieves all IDs for the specified collection.
	 * 
	 * @param collection
	 *            the collection
	 * @return the IDs as set
	 */
	public static Set<String> getIds(Collection<? extends IIdentifiable> collection) {
		// Equal IDs collapse into one entry, and an empty collection gives an empty set.
		Set<String> ids = Sets.newHashSet();
		for (IIdentifiable identifiable : collection) {
			ids.add(identifiable.getId());
		}
		return ids;
	}

	/**
	 * Creates a map from IDs to the corresponding identifiables. If there are
	 * duplicate IDs, then a runtime exception will be thrown.
	 * 
	 * @param identifiables
	 *            the set of objects to map by ID, must not be null
	 * @return the bimap of the identifiables and their IDs
	 */
	public static <T extends IIdentifiable> BiMap<String, T> createIdMap(Collection<T> identifiables) {
		Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");

		HashBiMap<String, T> map = HashBiMap.create(identifiables.size());
		for (T identifiable : identifiables) {
			String id = identifiable.getId();
			// put returns the value previously bound to this ID. A non-null result therefore means
			// two entries share an ID, which also happens when the same item is listed twice.
			IIdentifiable previous = map.put(id, identifiable);

			if (previous != null) {
				LOGGER.error("encoutnered duplicate IDs for {} and {}", identifiable, previous);
				throw new IllegalArgumentException("duplicate ID: " + id);
			}
		}
		return map;
	}

	/**
	 * Retrieves the prerequisites of the work item and of its direct parent,
	 * including the children of each prerequisite. The method explicitly does
	 * not check for orphaned prerequisite identifiers.
	 * 
	 * @param allWorkItemsMap
	 *            map of work item data entities - used for resolving the
	 *            children of prerequisites
	 * @param workItem
	 *            the work item data entity
	 * @return the prerequisite identifiers
	 */
	public static Set<String> getDirectAndInheritedPrerequisites(Map<String, IWorkItem> allWorkItemsMap,
			IWorkItem workItem) {
		// The result goes only one level up, to the direct parent, and one level down, to the
		// direct children of each prerequisite. IDs that are not in the map are still included.
		Set<String> prerequisiteIds = Sets.newHashSet();

		// resolve direct prerequisites
		Set<String> directPrerequisiteIds = getDirectPrerequisites(workItem, allWorkItemsMap);
		prerequisiteIds.addAll(directPrerequisiteIds);

		// resolve inherited
		IWorkItem parentItem = workItem.getParent();
		Set<String> parentPrerequisiteIds = getDirectPrerequisites(parentItem, allWorkItemsMap);
		prerequisiteIds.addAll(parentPrerequisiteIds);

		return prerequisiteIds;
	}

	/*
	 * Resolving the prerequisites by going through their children as well.
	 */
	private static Set<String> getDirectPrerequisites(IWorkItem workItem, Map<String, IWorkItem> allWorkItemsMap) {
		Set<String> ids = Sets.newHashSet();
		if (workItem == null) {
			return ids;
		}

		List<String> prerequisiteIds = workItem.getPrerequisites();
		if (prerequisiteIds == null) {
			return ids;
		}

		for (String prerequisiteId : prerequisiteIds) {
			// The ID is kept even when it cannot be resolved. Only prerequisites found in the map
			// contribute the IDs of their children.
			ids.add(prerequisiteId);

			IWorkItem predWorkItem = allWorkItemsMap.get(prerequisiteId);
			if (predWorkItem != null) {
				List<? extends IWorkItem> predChildren = predWorkItem.getChildren();
				if (predChildren != null) {
					for (IWorkItem child : predChildren) {
						ids.add(child.getId());
					}
				}
			}
		}

		return ids;
	}

	/*
	 * ------------------------------------------------------------------------
	 * Recursive stuff for child item-aware prerequisite calculation --------
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Determines for each of the specified work items its transitive
	 * prerequisites as work item entities.
	 * 
	 * @param consideredItems
	 *            the work items to consider
	 * @param allWorkItems
	 *            all work items, used for resolving prerequisite IDs
	 * @return the mapping from work items to their transitive prerequisites
	 */
	public static Map<IWorkItem, Set<IWorkItem>> calculateTransitivePrerequisites(
			Set<IWorkItem> consideredItems, Collection<IWorkItem> allWorkItems) {
		// Throws IllegalArgumentException if any two work items share an ID.
		BiMap<String, IWorkItem> allWorkItemDictionary = createIdMap(allWorkItems);
		Map<IWorkItem, Set<IWorkItem>> transitivePrerequisites = Maps.newHashMap();
		for (IWorkItem consideredItem : consideredItems) {
			// Each considered item gets its own visited set, and that same set is returned as its
			// result.
			Set<IWorkItem> done = Sets.newHashSet();
			Set<IWorkItem> rerequisites = getTransitivePrerequisites(consideredItem, done,
					allWorkItemDictionary, true);
			transitivePrerequisites.put(consideredItem, rerequisites);
		}
		return transitivePrerequisites;
	}

	/**
	 * done serves both as the visited set and as the result. The starting item is not marked, so
	 * it ends up in its own result only if it is reached again through a prerequisite cycle. Once
	 * it is reached that way, it is marked, and the recursion stops. Recursion depth grows with
	 * the length of the prerequisite chain.
	 */
	private static Set<IWorkItem> getTransitivePrerequisites(IWorkItem todo, Set<IWorkItem> done,
			BiMap<String, IWorkItem> itemDictionary, boolean first) {
		if (!first) {
			done.add(todo);
		}

		// The item's own prerequisites and those of its direct parent are merged, together with
		// the direct children of each. This mirrors the ID-based lookup, but only for items that
		// resolve in the dictionary.
		Set<IWorkItem> directPrerequisites = getDirectPrerequisites(todo, itemDictionary);
		directPrerequisites.addAll(getDirectPrerequisites(todo.getParent(), itemDictionary));

		for (IWorkItem nextItem : directPrerequisites) {
			if (done.contains(nextItem)) {
				continue;
			} else {
				Set<IWorkItem> nextDone = getTransitivePrerequisites(nextItem, done, itemDictionary, false);
				done.addAll(nextDone);
			}
		}

		return done;
	}

	/**
	 * Entity-based overload of the ID-based lookup above. A null item, such as a missing parent,
	 * gives an empty set.
	 */
	private static Set<IWorkItem> getDirectPrerequisites(IWorkItem todo, BiMap<String, IWorkItem> itemDictionary) {
		Set<IWorkItem> directPrerequisites = Sets.newHashSet();
		if (todo == null) {
			return directPrerequisites;
		}
		// Prerequisite IDs that do not resolve are dropped here, so they never enter the
		// transitive result.
		Set<IWorkItem> checkedPrerequisites = getNullSafePrerequisitesFromIds(todo.getPrerequisites(),
				itemDictionary);
		directPrerequisites.addAll(checkedPrerequisites);
		for (IWorkItem checkedItem : checkedPrerequisites) {
			List<? extends IWorkItem> checkedChildren = checkedItem.getChildren();
			if (checkedChildren == null) {
				continue;
			}
			directPrerequisites.addAll(checkedChildren);
		}
		return directPrerequisites;
	}

	private static Set<IWorkItem> getNullSafePrerequisitesFromIds(Collection<String> prerequisites,
			BiMap<String, IWorkItem> itemDictionary) {
		Set<IWorkItem> checked = Sets.newHashSet();

		if (prerequisites == null) {
			return checked;
		}

		for (String prerequisiteId : prerequisites) {
			IWorkItem prerequisite = itemDictionary.get(prerequisiteId);
			if (prerequisite != null) {
				checked.add(prerequisite);
			} else {
				// prerequisite not among the known work items
				LOGGER.debug("ignored prequisite with id: {}", prerequisiteId);
			}
		}

		return checked;
	}
}
