/*
 * Combines the per-slot solutions into one view indexed two ways: by resource group id for group
 * queries and by item id for per-item queries. create builds both maps from the same set of slot
 * solutions, and the constructor wraps them in unmodifiable views. Group methods merge across all
 * slot solutions of a group, while item methods delegate to the single slot solution that holds
 * the item.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable implementation of {@link FixedSlotsAssignmentSolution} solution.
 * 
 */
@Immutable
class MultiSlotAssignmentSolutionImpl implements FixedSlotsAssignmentSolution {
    /**
     * Maps a resource group id to every slot solution whose resource group has that id.
     */
    private final Map<String, Set<FixedSlotItemsSolution>> groupToSlotSolutions;

    /**
     * Maps an item id to the slot solution containing that item; if an item occurs in several
     * solutions, the one iterated last in create is kept.
     */
    private final Map<String, FixedSlotItemsSolution> itemToSlotSolutionMap;

    MultiSlotAssignmentSolutionImpl(Map<String, Set<FixedSlotItemsSolution>> itemSchedules,
            Map<String, FixedSlotItemsSolution> itemToSlotMap) {
        // The wrappers block writes through this object, but the set values inside the group map
        // are the same sets create built.
        this.groupToSlotSolutions = Collections.unmodifiableMap(itemSchedules);
        this.itemToSlotSolutionMap = Collections.unmodifiableMap(itemToSlotMap);
    }

    @Override
    public Set<FixedSlotWorkAssignment> getAssignmentsForGroup(String groupId) {
        Set<FixedSlotWorkAssignment> assignments = Sets.newHashSet();

        Set<FixedSlotItemsSolution> solutions = groupToSlotSolutions.get(groupId);
        // An unknown group id yields a new empty set rather than null.
        if (solutions == null) {
            return assignments;
        }

        for (FixedSlotItemsSolution solution : solutions) {
            assignments.addAll(solution.getWorkAssignments());
        }

        return assignments;
    }

    @Override
    public Set<FixedSlotItemsSolution> getSlotSolutions() {
        // Each slot solution is filed under exactly one group in create, so merging the group
        // map's values gives every slot solution once.
        return RmUtils.mergeToSet(groupToSlotSolutions.values());
    }

    @Override
    public Set<IProcessingItem> getProcessingItems() {
        Set<IProcessingItem> items = Sets.newHashSet();

        for (Set<FixedSlotItemsSolution> solutions : groupToSlotSolutions.values()) {
            for (FixedSlotItemsSolution solution : solutions) {
                items.addAll(solution.getProcessingItems());
            }
        }

        return items;
    }

    @Override
    public IIntegerInterval getInterval(String itemId) {
        // A slot solution serves as the item's interval, so the item gets the interval of its slot
        // solution; an unknown id returns null.
        return itemToSlotSolutionMap.get(itemId);
    }

    @Override
    public Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage(String itemId, String stageId) {
        // This and the next item lookups call the slot solution directly, so an unknown item id
        // ends in a NullPointerException.
        return itemToSlotSolutionMap.get(itemId).getWorkAssignmentsForStage(itemId, stageId);
    }

    @Override
    public IWorkSlot getWorkSlot(String itemId) {
        return itemToSlotSolutionMap.get(itemId).getWorkSlot();
    }

    @Override
    public IResourceGroup getResourceGroup(String itemId) {
        return itemToSlotSolutionMap.get(itemId).getResourceGroup();
    }

    @Override
    public Set<FixedSlotWorkAssignment> getWorkAssignments(String itemId) {
        return itemToSlotSolutionMap.get(itemId).getWorkAssignments(itemId);
    }

    @Override
    public Set<IScheduleWarning> getWarningsForItem(String itemId) {
        FixedSlotItemsSolution slotSolution = itemToSlotSolutionMap.get(itemId);
        // Unlike the other item lookups, an unknown item gives an empty set here.
        if (slotSolution == null) {
            return Sets.newHashSet();
        }
        // The slot's warnings are narrowed to those with the item's id, since one slot solution
        // holds warnings for all its items.
        return RmIdentifiableUtils.getElementsWithId(itemId, slotSolution.getWarnings());
    }

    static FixedSlotsAssignmentSolution create(Set<FixedSlotItemsSolution> solutions) {

        // create group to schedule map
        Map<String, Set<FixedSlotItemsSolution>> groupToSchedules = Maps.newHashMap();
        for (FixedSlotItemsSolution solution : solutions) {
            // Each solution is filed under its resource group's id; two solutions of the same
            // group land in one set.
            RmUtils.addToKeyedSets(groupToSchedules, solution.getResourceGroup().getId(), solution);
        }

        // add item to slot solution mapping entries
        Map<String, FixedSlotItemsSolution> itemToSlotMap = Maps.newHashMap();
        for (FixedSlotItemsSolution solution : solutions) {
            for (IProcessingItem item : solution.getProcessingItems()) {
                itemToSlotMap.put(item.getId(), solution);
            }
        }

        return new MultiSlotAssignmentSolutionImpl(groupToSchedules, itemToSlotMap);
    }
}
