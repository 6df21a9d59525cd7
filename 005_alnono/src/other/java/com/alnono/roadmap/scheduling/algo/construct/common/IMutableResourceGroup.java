package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;

import java.util.Map;
import java.util.Set;

/**
 * A resource group that can provide mutable resources for assigning work to it's time-slots.
 */
public interface IMutableResourceGroup extends IResourceGroup {

    /**
     * Gets the mutable resource instanes.
     * 
     * @return all mutable resource instances
     */
    Set<IMutableResource> getMutableResources();

    /**
     * Gets the {@link IResourceGroup} definition this pool is wrapping.
     * 
     * @return the resource group wrapped
     */
    IResourceGroup getDefinition();

    /**
     * Checks whether or not a given time-step double can be assigned to safely by making sure, that no resource has
     * work assigned to it in a non strict mode.
     * 
     * @param workSlot
     *            the work slot
     * @return true if it can be assigned safely, false otherwise
     */
    boolean isFreeWorkSlot(IWorkSlot workSlot);

    /**
     * Schedules the given set of assignments.
     * 
     * @param workAssignments
     *            the work assigments to schedule
     */
    void schedule(Set<IWorkAssignment> workAssignments);

    /**
     * Un-schedules the given set of assignments.
     * 
     * @param workAssignments
     *            the work assignments to un-schedule
     */
    void unschedule(Set<IWorkAssignment> workAssignments);

    /**
     * Gets the unscheduled work for each mutable resource in the desired timeslot.
     * 
     * @param slot
     *            the time-slot
     * @return each resource's free bandwidth
     */
    Map<IMutableResource, Double> getSchedulableWorkInTimeSlot(IWorkSlot slot);

    /**
     * Gets the set of mutable resources that have unassigned work in the given work-slot.
     * 
     * @param workSlot
     *            the work-slot to check
     * @return the resources with unassigned work
     */
    Set<IMutableResource> getResourcesWithUnassignedWork(IWorkSlot workSlot);

}
