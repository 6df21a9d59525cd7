package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;

import java.util.Set;

/**
 * Keeps track of causal relations between items irrespective of their assigned time slots, i.e. the "logical" state of
 * the schedule (which items are scheduled, and what can be scheduled next).
 * <p>
 * Dependencies have to be evaluated as follows:
 * <ul>
 * <li>The release time of an item must be equal or greater than the minimum schedule time
 * <li>The release time of an item must be equal to or greater than the end time of all its dependers/predecessors
 * </ul>
 */
interface IProcessingItemDependencyState {

    /**
     * Gets the release time of an item, which is the maximum of the minimum schedule time and of all its dependers.
     * 
     * Note that the dependers have to be scheduled in order for this value to be accurate.
     */
    Optional<Integer> getReleaseTime(IProcessingItem item);

    /**
     * Indicates whether an item can be scheduled, i.e. if all its prerequistes have already successfully terminated.
     */
    boolean isEligible(IProcessingItem item);

    /**
     * Updates the state after scheduling an activity set.
     */
    void updateActivitySet(IActivitySetSchedule result);

    /**
     * Updates the state (endtimes) after scheduling an unstructured item.
     */
    void updateUnstructuredItem(IUnstructuredItemSchedule schedule, IUnstructuredItem item, Optional<IUnstructuredItem> dependee);

    /**
     * Gets the maximum priority of an item among all its dependers, or its own priority if higher.
     */
    Integer getInheritedPriority(IProcessingItem item);

    /**
     * Gets all open transitive prerequisites of an item.
     */
    Set<IProcessingItem> getOpenTransitivePrerequisites(IProcessingItem item);

}
