package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

/**
 * Results of a solution to an {@link FixedSlotsAssignmentProblem}.
 * <p/>
 * Regarding items assigned to resources: This solution may mean that items will
 * be split - i.e. for an {@link IProcessingStage}, an {@link IProcessingItem}
 * may be assigned to two or more resources and worked on in parallel. This
 * behavior is used iff the {@link IProcessingItem}'s demand is larger then its
 * work slot's capacity, i.e. the slot can only be filled if this capacity is
 * used.
 * 
 */
public interface FixedSlotsAssignmentSolution {
    /**
     * @param groupId
     * @return set of {@link FixedSlotWorkAssignment}s that belong to the
     *         specified group.
     */
    public Set<FixedSlotWorkAssignment> getAssignmentsForGroup(String groupId);

    /**
     * One solution per work slot that has fixed items.
     */
    public Set<FixedSlotItemsSolution> getSlotSolutions();

    public Set<IProcessingItem> getProcessingItems();

    /**
     * Interval of the slot solution that holds the item.
     */
    public IIntegerInterval getInterval(String itemId);

    /**
     * More than one assignment for a stage means the item is split across resources and worked on
     * in parallel.
     */
    public Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage(String itemId, String stageId);

    public IWorkSlot getWorkSlot(String itemId);

    public IResourceGroup getResourceGroup(String itemId);

    public Set<FixedSlotWorkAssignment> getWorkAssignments(String itemId);

    /**
     * Only warnings whose id equals the item id.
     */
    public Set<IScheduleWarning> getWarningsForItem(String itemId);
}
