package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

/**
 * An interface for aggregating the methods required by a mutable resource.
 */
public interface IMutableResource extends IWorkResource {
    /**
     * Assigns some amount of work to the specified time-step. If done to a resource that has other work assignments,
     * this will add the amount of work to the previous amount of workload assigned to the specified time-step,
     * 
     * @param timeStep
     *            the time-step
     * @param amount
     *            the work-units
     */
    void assignWork(IWorkSlot timeStep, double amount);

    /**
     * Removes some assigned work from the specified time-step.
     * 
     * @param timeStep
     *            the time-step
     * @param amount
     *            the work-units to remove
     */
    void unassignWork(IWorkSlot timeStep, double amount);

    /**
     * Returns the assigned units of work for a given time step.
     * 
     * @param workSlot
     *            the time-step
     * @return the number of workunits assigned to the specified time-step
     */
    double getAssignedWorkInWorkSlot(IWorkSlot workSlot);

    /**
     * Checks whether or not there is any unassigned work available at a given time-step.
     * 
     * @param workSlot
     *            the time-step to check
     * @return true if there is unassigned work, false otherwise
     */
    boolean hasUnassignedWorkInWorkSlot(IWorkSlot workSlot);

    /**
     * Returns the first work slot with no assignment (this may be invalid for non-regular work slots (see
     * {@link IWorkSlotsDefintion}).
     * 
     * @param workSlot
     *            the work slot
     * @return the first work slot with no assignment (this may be invalid for non-regular work slots (see
     *         {@link IWorkSlotsDefintion}) greater or equal to the one given
     */
    int getFirstWorkSlotWithoutAssignment(IWorkSlot workSlot);

}
