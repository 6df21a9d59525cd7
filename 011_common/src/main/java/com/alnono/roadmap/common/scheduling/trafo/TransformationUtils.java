package com.alnono.roadmap.common.scheduling.trafo;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public abstract class TransformationUtils {

    private static final Log LOGGER = Log.with(TransformationUtils.class);

    private TransformationUtils() {
    }

    /**
     * Collects the ids into a new mutable set, so items sharing an id collapse into one entry.
     */
    public static Set<String> getIds(Collection<? extends IIdentifiable> collection) {
        Set<String> ids = Sets.newHashSet();
        for (IIdentifiable identifiable : collection) {
            ids.add(identifiable.getId());
        }
        return ids;
    }

    /**
     * Builds an id-to-item map. A null collection or a duplicate id throws; the same object listed
     * twice counts as a duplicate, because put returns it as the previous value.
     */
    public static <T extends IIdentifiable> BiMap<String, T> createIdMap(Collection<T> identifiables) {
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
     * Returns prerequisite ids of the item and of its direct parent only, not of grandparents. Ids
     * absent from the map are still included.
     */
    public static Set<String> getDirectAndInheritedPrerequisites(Map<String, IEstimationEnrichedWorkItem> allWorkItemsMap, IEstimationEnrichedWorkItem workItem) {
        Set<String> prerequisiteIds = Sets.newHashSet();
        // get the prerequisites from  this item
        Set<String> directPrerequisiteIds = getDirectPrerequisites(workItem, allWorkItemsMap);
        prerequisiteIds.addAll(directPrerequisiteIds);

        // add the prerequisites from the parent (inherit)
        IEstimationEnrichedWorkItem parentItem = workItem.getEstimationEnrichedParent();
        Set<String> parentPrerequisiteIds = getDirectPrerequisites(parentItem, allWorkItemsMap);
        prerequisiteIds.addAll(parentPrerequisiteIds);

        return prerequisiteIds;
    }


    /**
     * A null item or a null prerequisite list gives an empty set. Children of each resolved
     * prerequisite are added one level deep, not recursively.
     */
    private static Set<String> getDirectPrerequisites(IEstimationEnrichedWorkItem workItem, Map<String, IEstimationEnrichedWorkItem> allWorkItemsMap) {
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

    /**
     * Maps each considered item to every item reachable through its own and inherited
     * prerequisites. Each item gets a fresh visited set, so results are independent. Duplicate ids
     * in allWorkItems throw before any work is done.
     */
    public static Map<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> calculateTransitivePrerequisites(Set<IEstimationEnrichedWorkItem> consideredItems, Collection<IEstimationEnrichedWorkItem> allWorkItems) {

        BiMap<String, IEstimationEnrichedWorkItem> allWorkItemDictionary = TransformationUtils.createIdMap(allWorkItems);
        Map<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> transitivePrerequisites = Maps.newHashMap();

        for (IEstimationEnrichedWorkItem consideredItem : consideredItems) {
            Set<IEstimationEnrichedWorkItem> done = Sets.newHashSet();
            Set<IEstimationEnrichedWorkItem> rerequisites = getTransitivePrerequisites(consideredItem, done, allWorkItemDictionary, true);
            transitivePrerequisites.put(consideredItem, rerequisites);
        }
        return transitivePrerequisites;
    }

    /**
     * The root is not marked done, so it appears in its own result only when a cycle leads back to
     * it. The shared done set is both the visited marker and the result. Recursion depth grows
     * with the length of the prerequisite chain.
     */
    private static Set<IEstimationEnrichedWorkItem> getTransitivePrerequisites(IEstimationEnrichedWorkItem todo, Set<IEstimationEnrichedWorkItem> done, BiMap<String, IEstimationEnrichedWorkItem> itemDictionary, boolean first) {
        if (!first) {
            done.add(todo);
        }

        // own prerequisites plus the ones inherited from the parent
        Set<IEstimationEnrichedWorkItem> directPrerequisites = getDirectPrerequisites(todo, itemDictionary);
        directPrerequisites.addAll(getDirectPrerequisites(todo.getEstimationEnrichedParent(), itemDictionary));

        // go thorugh the direct prereqs and add them if not already done (detect cycles!)
        for (IEstimationEnrichedWorkItem nextItem : directPrerequisites) {
            // Skipping visited items is what stops cycles from recursing forever.
            if (done.contains(nextItem)) {
                continue;
            }
            Set<IEstimationEnrichedWorkItem> nextDone = getTransitivePrerequisites(nextItem, done, itemDictionary, false);
            done.addAll(nextDone);

        }
        return done;
    }


    /**
     * Unlike the id-based variant, ids that do not resolve in the dictionary are dropped here, so
     * deleted items never enter the result.
     */
    private static Set<IEstimationEnrichedWorkItem> getDirectPrerequisites(IEstimationEnrichedWorkItem todo, BiMap<String, IEstimationEnrichedWorkItem> itemDictionary) {
        Set<IEstimationEnrichedWorkItem> directPrerequisites = Sets.newHashSet();
        if (todo == null) {
            return directPrerequisites;
        }

        Set<IEstimationEnrichedWorkItem> checkedPrerequisites = getNullSafePrerequisitesFromIds(todo.getPrerequisites(), itemDictionary);
        directPrerequisites.addAll(checkedPrerequisites);
        for (IEstimationEnrichedWorkItem checkedItem : checkedPrerequisites) {
            List<? extends IEstimationEnrichedWorkItem> checkedChildren = checkedItem.getEstimationEnrichedChildren();
            if (checkedChildren == null) {
                continue;
            }
            directPrerequisites.addAll(checkedChildren);
        }
        return directPrerequisites;
    }

    /**
     * A null id collection gives an empty set. Unknown ids are skipped and only logged at debug
     * level.
     */
    private static Set<IEstimationEnrichedWorkItem> getNullSafePrerequisitesFromIds(Collection<String> prerequisites,
                                                                                    BiMap<String, IEstimationEnrichedWorkItem> itemDictionary) {
        Set<IEstimationEnrichedWorkItem> checked = Sets.newHashSet();
        if (prerequisites == null) {
            return checked;
        }

        // verify that they are still part of the backlog
        for (String prerequisiteId : prerequisites) {
            IEstimationEnrichedWorkItem prerequisite = itemDictionary.get(prerequisiteId);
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
