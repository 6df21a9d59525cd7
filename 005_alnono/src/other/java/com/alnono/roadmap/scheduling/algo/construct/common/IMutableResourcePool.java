package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;

import java.util.Map;
import java.util.Set;

/**
 * Interface for mutable resources for a given work slot definition. The difference between this and a mutable resource
 * is that this class aggregates infos about all mutable resources beloning to it and it's wrapped
 * {@link IWorkSlotsDefintion}.
 * 
 * <p/>
 * Currently the resource pool is implemented as the class {@link AbstractMutableResourcePool}.
 */
public interface IMutableResourcePool extends IIdentifiable, IWorkSlotsDefintion, ISortable {

    /**
     * Gets the mutable resource group wrapped by this pool.
     * 
     * @return the resource group
     */
    IMutableResourceGroup getMutableResourceGroup();

    /**
     * Gets the mutable resource instances wrappred by this pool's group.
     * 
     * @return all mutable resource instances
     */
    Set<IMutableResource> getMutableResources();

    /**
     * Gets all resource types within this type that are present in at least one of the allocated mutable resources.
     * 
     * @return all resource types
     */
    Set<IResourceType> getResourceTypes();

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
     * Gets the unscheduled work for all resources in the desired time slot.
     * 
     * 
     * @param slot
     *            the time-slot
     * @return the free work
     */
    Map<IMutableResource, Double> getSchedulableWorkInTimeSlot(IWorkSlot slot);

    /**
     * Returns the first monotone slot (which has no releasing resource and thus constant heuristic resource costs).
     * 
     * @return the next monotone work slot
     */
    IWorkSlot getFirstConstantWorkSlotWithDefaultPresence();

    /**
     * Checks whether or not a given work-load can possibly be finished given unlimited time and a vector of available
     * resources.
     * 
     * @param requiredWork
     *            required work to be assigned to the resources
     * @param availableWork
     *            available resources
     * @return true if this is finishable, false otherwise
     */
    boolean isFinishableWithoutTimeLimit(Map<IResourceType, Double> requiredWork,
            Map<IMutableResource, Double> availableWork);

    /**
     * Returns the resources that have schedulable work in the given work slot.
     * 
     * @param workSlot
     *            the search work-slot
     * @return the subset of the mutable resources being able to work on this work slot.
     */
    Set<IMutableResource> getResourcesWithUnassignedWork(IWorkSlot workSlot);

    /**
     * Returns the first work-pool-wide work slot being after the given one and free, if such a work slot doesn't exist,
     * a current valid work slot is returned. This methods takes into account the work slot availability.
     * 
     * @param workSlot
     *            the work slot to take as a base
     * @return the first future work slot without (full) schedule assignments, or that slot if unavoidable
     */
    IWorkSlot getEarliestConstantSlotWithoutAssignment(IWorkSlot workSlot);

}
