/*
 * Computes how much work a resource can take in each work slot. It sums per-step availability over
 * the slot's time steps, counting only steps where the presence function reports the resource
 * present. Slot totals are cached by slot index, and restricted slots report zero unassigned work
 * while still exposing their computed availability.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.group.WorkSlotsDefinition;

import java.util.concurrent.ConcurrentMap;

public class StepWiseWorkSlotFunction implements IWorkSlotFunction
{

	private final IStepWiseResourcePresence presence;
	private final IStepWiseResourceAvailability availability;
	private final WorkSlotsDefinition workSlotsDefinition;
	private final ConcurrentMap<Integer, Float> slotAvailabilityCache;

	public StepWiseWorkSlotFunction(IStepWiseResourcePresence presence, IStepWiseResourceAvailability availability, WorkSlotsDefinition workSlotsDefinition)
	{
		slotAvailabilityCache = Maps.newConcurrentMap();
		this.presence = presence;
		this.availability = availability;
		this.workSlotsDefinition = workSlotsDefinition;
	}

	@Override
	public float getUnassignedWorkInWorkSlot(int slotIndex)
	{
		if (workSlotsDefinition.isRestrictedWorkSlot(slotIndex))
		{
			return 0;
		}
		return getRestrictedAvailability(slotIndex);
	}

	public float getRestrictedAvailability(int slotIndex)
	{
		// A cache hit skips the loop; concurrent misses on one slot both compute and store the
		// same sum.
		Float amount = slotAvailabilityCache.get(slotIndex);
		if (amount != null)
		{
			return amount;
		}
		amount = 0f;
		int startTimeStep = workSlotsDefinition.getStartTimeStep(slotIndex);
		int endTimeStep = workSlotsDefinition.getEndTimeStep(slotIndex);
		// Both slot bounds are inclusive. E.g. steps 10 to 12 with availability 1.0 everywhere and
		// absence at step 11 give 2.0.
		for (int i = startTimeStep; i <= endTimeStep; i++)
		{
			if (presence.isPresent(i))
			{
				amount += availability.getAvailability(i);
			}
		}
		slotAvailabilityCache.put(slotIndex, amount);
		return amount;
	}

	@Override
	public int getFirstRegularTimeStep()
	{
		return Math.max(presence.getFirstRegularTimeStep(), availability.getFirstRegularTimeStep());
	}

	@Override
	public boolean isPositiveEnding()
	{
		return presence.isPositiveEnding() && availability.isPositiveEnding();
	}
}
