/*
 * Contract for a layout of indexed work slots over integer time steps: it converts between time
 * steps, slot indices, ids and start and end steps, and moves forward from one slot to the next by
 * index.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;

import java.util.List;

public interface WorkSlotsDefinition {

    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime);

    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot);

    public List<IWorkSlot> getWorkSlotsBetween(int start, int end);

    public boolean isWorkSlotStrict();
    
    public IWorkSlot getNextWorkSlotWithFullPresence(int releaseTime);

    public IWorkSlot getWorkSlotWithIndex(int slotIndex);
    
    public int getStartTimeStep(int slotIndex);

    public int getEndTimeStep(int slotIndex);

    public int getDefaultSlotLength();

	public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId);

	/**
	 * Implementations here return the slot holding timeStep or the next slot, depending on how
	 * they handle earlier or gap steps.
	 */
	public IWorkSlot getSlotOrNextForTimeStep(int timeStep);

	public boolean isRestrictedWorkSlot(int slotIndex);
}
