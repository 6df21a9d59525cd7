package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

/**
 * Encapsules the known problems to solve fixed slot assignments in a
 * {@link IRoadmapProblem}.
 * 
 */
class FixedSlotsAssignmentProblem {
    /**
     * Each key is a work slot that has fixed items; the value holds the item problems fixed to
     * that slot. Through tryCreate this map is never empty.
     */
    private final Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems;

    FixedSlotsAssignmentProblem(Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems) {
        // The map is stored as passed, not copied.
        this.slotAssignmentProblems = slotAssignmentProblems;
    }

    /**
     * Looks for fixed slots in a {@link IRoadmapProblem} and creates a
     * {@link FixedSlotsAssignmentProblem} for these. If no fixed slots are
     * found, an absent {@link Optional} is returned.
     * 
     * @param problem
     * @return a {@link FixedSlotsAssignmentProblem} or {@link Optional#absent()}
     *         , if the specified {@link IRoadmapProblem} has no fixed slots
     *         specified.
     */
    static Optional<FixedSlotsAssignmentProblem> tryCreate(IRoadmapProblem problem) {
        Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems = getSlotProblems(problem);
        if (slotAssignmentProblems.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(new FixedSlotsAssignmentProblem(slotAssignmentProblems));
    }

    /**
     * Items without a fixed slot yield no item problem and are skipped. Items with an equal work
     * slot share one set, so grouping depends on IWorkSlot equality and hashing.
     */
    private static Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> getSlotProblems(IRoadmapProblem problem) {
        Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems = Maps.newHashMap();
        for (IProcessingItem item : problem.getBacklog().getProcessingItems()) {
            FixedSlotItemAssignmentProblem itemProblem = FixedSlotItemAssignmentProblem.tryCreateForItem(item)
                    .orNull();
            if (itemProblem != null) {
                RmUtils.addToKeyedSets(slotAssignmentProblems, itemProblem.getWorkSlot(), itemProblem);
            }
        }
        return slotAssignmentProblems;
    }

    /**
     * @return all work slots with problem items, that have a work slot
     *         specified.
     */
    Set<IWorkSlot> getWorkSlotsWithAssignedItems() {
        // This is the map's live key set, not a copy.
        return slotAssignmentProblems.keySet();
    }

    /**
     * @return all {@link FixedSlotItemAssignmentProblem}s linked to the
     *         specified {@link IWorkSlot}.
     */
    Set<FixedSlotItemAssignmentProblem> getAssignmentProblemsForSlot(IWorkSlot workSlot) {
        // Returns null for a slot that has no fixed items.
        return slotAssignmentProblems.get(workSlot);
    }
}
