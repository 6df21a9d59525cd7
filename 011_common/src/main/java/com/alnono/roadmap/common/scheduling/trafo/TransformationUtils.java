/*
 * Static helpers that index work items by ID and resolve scheduling prerequisites. createIdMap
 * builds the ID-to-item dictionary that calculateTransitivePrerequisites walks. For each
 * considered item, a depth-first search collects every item reachable through prerequisites. An
 * item's prerequisites are its own plus its parent's, and each named prerequisite also brings in
 * its direct children. getDirectAndInheritedPrerequisites performs one such step on ID strings and
 * keeps IDs with no matching item, while the item-based helpers drop and debug-log them.
 */
package com.alnono.roadmap.common.scheduling.trafo;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.util.IIdentifiable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Being abstract with a private constructor, the class cannot be instantiated or subclassed from
 * outside; only its static members are used.
 */
public abstract class TransformationUtils {

    private static final Log LOGGER = Log.with(TransformationUtils.class);

    private TransformationUtils() {
    }

    /**
     * Duplicate IDs collapse into one entry, and an empty collection yields an empty set.
     */
    public static Set<String> getIds(Collection<? extends IIdentifiable> collection) {
        Set<String> ids = Sets.newHashSet();
        for (IIdentifiable identifiable : collection) {
            ids.add(identifiable.getId());
        }
        return ids;
    }

    /**
     * Returns a bidirectional map so callers can look up by ID or by item. A repeated ID fails,
     * even when the same instance is passed twice, because put then returns that instance. A
     * different ID mapped to an equal item also fails, because a BiMap rejects duplicate values.
     */
    public static <T extends IIdentifiable> BiMap<String, T> createIdMap(Collection<? extends T> identifiables) {
        Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");
        BiMap<String, T> map = HashBiMap.create(identifiables.size());
        for (T identifiable : identifiables) {
            String id = identifiable.getId();
            T previous = map.put(id, identifiable);
            if (previous != null) {
                LOGGER.error("encoutnered duplicate IDs for {} and {}", identifiable, previous);
                throw new IllegalArgumentException("duplicate ID: " + id);
            }
        }
        return map;
    }

    /**
     * Example: item A lists prerequisite B, B has children C, and A's parent P lists D, which is
     * not in the map; the result is {B, C, D}. Only one parent level is inherited.
     */
    public static Set<String> getDirectAndInheritedPrerequisites(Map<String, SchedulingWorkItem> allWorkItemsMap, SchedulingWorkItem workItem) {
        Set<String> prerequisiteIds = Sets.newHashSet();
        // get the prerequisites from  this item
        Set<String> directPrerequisiteIds = getDirectPrerequisites(workItem, allWorkItemsMap);
        prerequisiteIds.addAll(directPrerequisiteIds);

        // add the prerequisites from the parent (inherit)
        SchedulingWorkItem parentItem = workItem.getParentId() != null ? allWorkItemsMap.get(workItem.getParentId()) : null;
        Set<String> parentPrerequisiteIds = getDirectPrerequisites(parentItem, allWorkItemsMap);
        prerequisiteIds.addAll(parentPrerequisiteIds);

        return prerequisiteIds;
    }


    /**
     * Children are expanded only one level, so grandchildren of a prerequisite are not added. A
     * null item or a null prerequisite list gives an empty set.
     */
    private static Set<String> getDirectPrerequisites(SchedulingWorkItem workItem, Map<String, SchedulingWorkItem> allWorkItemsMap) {
        Set<String> ids = Sets.newHashSet();
        if (workItem == null) {
            return ids;
        }

        List<String> prerequisiteIds = workItem.getPrerequisites();
        if (prerequisiteIds == null) {
            return ids;
        }

        for (String prerequisiteId : prerequisiteIds) {
            // always add the id, as it might be a deleted one
            ids.add(prerequisiteId);

            // lookup the item and add any valid children!
            SchedulingWorkItem predWorkItem = allWorkItemsMap.get(prerequisiteId);
            if (predWorkItem != null) {
                Set<String> predChildren = predWorkItem.getChildIds();
                if (predChildren != null) {
                    for (String childId : predChildren) {
                        ids.add(childId);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Each considered item gets its own fresh done set, so the results do not influence each
     * other. The dictionary is built once and throws on duplicate IDs. Considered items need not
     * be in allWorkItems, but only prerequisites found there are followed.
     */
    public static Map<SchedulingWorkItem, Set<SchedulingWorkItem>> calculateTransitivePrerequisites(Set<? extends SchedulingWorkItem> consideredItems, Collection<? extends SchedulingWorkItem> allWorkItems) {

        BiMap<String, SchedulingWorkItem> allWorkItemDictionary = TransformationUtils.<SchedulingWorkItem>createIdMap(allWorkItems);
        Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites = Maps.newHashMap();

        for (SchedulingWorkItem consideredItem : consideredItems) {
            Set<SchedulingWorkItem> done = Sets.newHashSet();
            Set<SchedulingWorkItem> rerequisites = getTransitivePrerequisites(consideredItem, done, allWorkItemDictionary, true);
            transitivePrerequisites.put(consideredItem, rerequisites);
        }
        return transitivePrerequisites;
    }

    /**
     * Depth-first walk in which done is both the visited set and the result. The starting item is
     * not marked because first is true, so it stays out of its own result unless a cycle leads
     * back to it; that revisit adds it.
     */
    private static Set<SchedulingWorkItem> getTransitivePrerequisites(SchedulingWorkItem todo, Set<SchedulingWorkItem> done, BiMap<String, SchedulingWorkItem> itemDictionary, boolean first) {
        if (!first) {
            done.add(todo);
        }

        // own prerequisites plus the ones inherited from the parent
        Set<SchedulingWorkItem> directPrerequisites = getDirectPrerequisites(todo, itemDictionary);
        // The parent's direct prerequisites are merged in. Because this happens at every recursion
        // step, each prerequisite reached also contributes its own parent's prerequisites.
        directPrerequisites.addAll(getDirectPrerequisites(todo.getParentId() != null ? itemDictionary.get(todo.getParentId()) : null, itemDictionary));

        // go thorugh the direct prereqs and add them if not already done (detect cycles!)
        for (SchedulingWorkItem nextItem : directPrerequisites) {
            // Skipping visited items ends the recursion on cycles and avoids walking shared
            // prerequisites twice.
            if (done.contains(nextItem)) {
                continue;
            }
            Set<SchedulingWorkItem> nextDone = getTransitivePrerequisites(nextItem, done, itemDictionary, false);
            done.addAll(nextDone);

        }
        return done;
    }


    /**
     * Unlike the ID-based overload, this one drops prerequisites and children that are missing
     * from the dictionary instead of keeping their IDs.
     */
    private static Set<SchedulingWorkItem> getDirectPrerequisites(SchedulingWorkItem todo, BiMap<String, SchedulingWorkItem> itemDictionary) {
        Set<SchedulingWorkItem> directPrerequisites = Sets.newHashSet();
        if (todo == null) {
            return directPrerequisites;
        }

        Set<SchedulingWorkItem> checkedPrerequisites = getNullSafePrerequisitesFromIds(todo.getPrerequisites(), itemDictionary);
        directPrerequisites.addAll(checkedPrerequisites);
        for (SchedulingWorkItem checkedItem : checkedPrerequisites) {
            Set<String> checkedChildren = checkedItem.getChildIds();
            if (checkedChildren == null) {
                continue;
            }
            directPrerequisites.addAll(getNullSafePrerequisitesFromIds(checkedChildren, itemDictionary));
        }
        return directPrerequisites;
    }

    /**
     * Returns an empty set for null input. IDs not found in the dictionary are debug-logged and
     * skipped, so the result only holds known items.
     */
    private static Set<SchedulingWorkItem> getNullSafePrerequisitesFromIds(Collection<String> prerequisites,
                                                                                    BiMap<String, SchedulingWorkItem> itemDictionary) {
        Set<SchedulingWorkItem> checked = Sets.newHashSet();
        if (prerequisites == null) {
            return checked;
        }

        // verify that they are still part of the backlog
        for (String prerequisiteId : prerequisites) {
            SchedulingWorkItem prerequisite = itemDictionary.get(prerequisiteId);
            // TODO: introduce invalid work items in order to be able to sbuild the dependency map
            if (prerequisite != null) {
                checked.add(prerequisite);
            } else {
                LOGGER.debug("ignored prequisite with id: {}", prerequisiteId);
            }
        }
        return checked;
    }

}
