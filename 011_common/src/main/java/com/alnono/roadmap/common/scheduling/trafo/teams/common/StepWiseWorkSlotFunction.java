/*
 * Computes the work a resource can still take in each work slot by summing per-step availability
 * over the slot's time steps, counting only steps where the resource is present. Each slot's sum
 * is cached by slot index on first request, so later changes in presence or availability do not
 * show for slots already computed. The first regular step and the positive-ending flag combine
 * both inputs.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.IStepWiseResourceAvailability;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.IStepWiseResourcePresence;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.concurrent.ConcurrentMap;

public class StepWiseWorkSlotFunction implements IWorkSlotFunction {

	private final IStepWiseResourcePresence presence;
	private final IStepWiseResourceAvailability availability;
	private final WorkSlotsDefinition workSlotsDefinition;
	private final ConcurrentMap<Integer, Float> slotAvailabilityCache = Maps.newConcurrentMap();

	public StepWiseWorkSlotFunction(IStepWiseResourcePresence presence,
			IStepWiseResourceAvailability availability, WorkSlotsDefinition workSlotsDefinition) {
		this.presence = presence;
		this.availability = availability;
		this.workSlotsDefinition = workSlotsDefinition;
	}

	@Override
	public float getUnassignedWorkInWorkSlot(int slotIndex) {
		Float amount = slotAvailabilityCache.get(slotIndex);
		if (amount != null) {
			return amount;
		}

		// slow fallback
		amount = 0.0f;
		int startTimeStep = workSlotsDefinition.getStartTimeStep(slotIndex);
		int endTimeStep = workSlotsDefinition.getEndTimeStep(slotIndex);
		// Both bounds are inclusive: for steps 4 to 6 with presence only at 4 and 6 and
		// availability 0.5, the sum is 1.0.
		for (int i = startTimeStep; i <= endTimeStep; i++) {
			if (presence.isPresent(i)) {
				amount += availability.getAvailability(i);
			}
		}
		slotAvailabilityCache.put(slotIndex, amount);
		return amount;
	}

	@Override
	public int getFirstRegularTimeStep() {
		// Regular behaviour starts only once both inputs are regular, hence the later of the two
		// steps.
		return Math.max(presence.getFirstRegularTimeStep(), availability.getFirstRegularTimeStep());
	}

	@Override
	public boolean isPositiveEnding() {
		return presence.isPositiveEnding() && availability.isPositiveEnding();
	}
}
