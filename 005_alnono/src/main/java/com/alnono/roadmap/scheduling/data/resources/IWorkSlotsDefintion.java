package com.alnono.roadmap.scheduling.data.resources;

import java.util.List;

/**
 * Slots can be reached by time step, by index, or from the slot before.
 */
public interface IWorkSlotsDefintion {
    
    /**
     * Returns the next time step which is started inside a work slot.
     */
    int getNextWorkSlotStart(int timeStep);

    /**
     * Determines the first {@code IWorkSlot} with size larger than zero and with
     * {@code workSlot.getStart() => releaseTime}
     */
    IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime);

    /**
     * Returns the work slot that follows the given work slot.
     */
    IWorkSlot getNextWorkSlot(IWorkSlot workSlot);

    List<IWorkSlot> getWorkSlotsBetween(int start, int end);

    /**
     * Specifies whether the stated work slots should be strictly covered, meaning that usage of resources outside of
     * allocated
     */
    boolean isWorkSlotStrict();
    
    /**
     * Lookup from a time step to the next slot with full presence.
     */
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep);
    
    IWorkSlot getWorkSlotWithIndex(int index);
    
    IWorkSlot getWorkSlotContainingTimeStep(int timeStep);
    
}
