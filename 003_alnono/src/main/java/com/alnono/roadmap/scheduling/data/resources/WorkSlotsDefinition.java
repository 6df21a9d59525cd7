package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;

import java.util.List;

/**
 * a definition for work slots
 */
public interface WorkSlotsDefinition {

    /**
     * returns a valid time slot that is available for the given timestep, with respect to the defined data set.
     */
    IWorkSlot getNextValidWorkSlotForReleaseTime(int timeStep);

    /**
     * returns the next work slot for the given work slot
     */
    IWorkSlot getNextWorkSlot(IWorkSlot workSlot);

    /**
     * lists all work slots between the begin and end time step
     */
    List<IWorkSlot> getWorkSlotsBetween(int begin, int end);

    boolean isWorkSlotStrict();

    /**
     * find the earliest %100 available work slot for the given time step
     */
    IWorkSlot getNextWorkSlotWithFullPresence(int timeStep);

    /**
     * Index-based lookups. ResourceGroup passes these through unchanged.
     */
    IWorkSlot getWorkSlotWithIndex(int slotIndex);

    /**
     * Start time step of the slot with this index.
     */
    int getStartTimeStep(int slotIndex);

    int getEndTimeStep(int slotIndex);

    int getDefaultSlotLength();

    /**
     * Absent when no slot has this id. Anonymous slots have no id to match.
     */
    Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId);

}
