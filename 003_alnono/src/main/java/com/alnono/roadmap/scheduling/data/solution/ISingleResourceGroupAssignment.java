package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

import java.util.Set;

/**
 * ActivitySchedule takes its start, end and length from exactly one such assignment.
 */
public interface ISingleResourceGroupAssignment extends ITemporarlyActive {

    /**
     * @return the context independent, unassigned {@link IWorkAssignment}s
     *         computed as part of this assignment
     */
    Set<IWorkAssignment> getWorkAssignments();

    /**
     * @return the {@link IWorkSlot}s, which were used for the schedule
     */
    Set<IWorkSlot> getUsedWorkSlots();

}
