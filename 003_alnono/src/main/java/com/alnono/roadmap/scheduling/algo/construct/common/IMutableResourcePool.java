package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

/**
 * A basic interface for mutable resources that are organized in groups. The
 * contained resources should have the same availability (as in time profile).
 * 
 * 
 */
public interface IMutableResourcePool extends IIdentifiable, WorkSlotsDefinition, ISortable {

    /**
     * 
     * @return the resource group associated with this pool
     */
    IMutableResourceGroup getMutableResourceGroup();

    /**
     * The set is returned as the pool holds it. The limited types, limited resources and first
     * constant slot were derived from it at construction and are not recomputed if it changes.
     */
    Set<IMutableResource> getMutableResources();

    /**
     * 
     * @return the resource types among its resources
     */
    Set<IResourceType> getResourceTypes();

    /**
     * 
     * @param slotIndex
     *            the index of a specific work slot
     * @return true, if there are no assigned fixed work items to any resource
     *         at this slot
     */
    boolean isFreeWorkSlot(final int slotIndex);

    /**
     * 
     * @param slotIndex
     *            a work slot index
     * @return a fixed-size map from all resources in this group to their
     *         unassigned work in the given work slot
     */
    public MutablePositivePrimitivesMap<IMutableResource> getSchedulableWorkInTimeSlot(final int slotIndex);

    /**
     * In AbstractMutableResourcePool this is fixed at construction. It is the first slot with full
     * presence at or after the latest first regular time step among the resources.
     * getEarliestConstantSlotWithoutAssignment never returns a slot starting earlier than this
     * one.
     */
    IWorkSlot getFirstConstantWorkSlotWithDefaultPresence();

    /**
     * Decides if the required work of the limited available resource types
     * can be covered by the available work of the limited available resources.
     */
    boolean isFinishableWithoutTimeLimit(PositivePrimitivesMap<IResourceType> requiredWork,
	    PositivePrimitivesMap<IMutableResource> availableWork);

    /**
     * 
     * @param slotIndex
     *            the index of a specific work slot
     * @return a set of mutable resources in the group that have unassigned work
     *         in the given work slot
     */
    Set<IMutableResource> getResourcesWithUnassignedWork(final int slotIndex);

    /**
     * 
     * @param earliestSlotIndex
     *            the index of the earliest work slot to start searching from
     *            inclusive
     * @return the earliest slot that has only "constant" slots (i.e. no
     *         interruptions of time steps inside) starting from the given slot
     *         and has no work assigned to any resource
     */
    IWorkSlot getEarliestConstantSlotWithoutAssignment(final int earliestSlotIndex);

}
