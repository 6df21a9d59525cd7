/*
 * Computes how much work a resource can supply in a work slot. For each time step from the slot's
 * start to its end, it adds the availability of the steps where the presence says the resource is
 * present, then caches the sum per slot. Its first regular step and positive-ending flag combine
 * those of the presence and the availability it wraps.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.IStepWiseResourceAvailability;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.IStepWiseResourcePresence;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import java.util.concurrent.ConcurrentMap;

public class StepWiseWorkSlotFunction implements IWorkSlotFunction {

	private final IStepWiseResourcePresence presence;
	private final IStepWiseResourceAvailability availability;

	/**
	 * Sums are keyed by slot, so a slot equal to one already seen reuses its sum. The concurrent
	 * map lets several threads read and fill it.
	 */
	private final ConcurrentMap<IWorkSlot, Double> slotAvailabilityCache = Maps.newConcurrentMap();

	public StepWiseWorkSlotFunction(IStepWiseResourcePresence presence, IStepWiseResourceAvailability availability) {
		super();
		this.presence = presence;
		this.availability = availability;
	}

	@Override
	public double getUnassignedWorkInWorkSlot(IWorkSlot workSlot) {
		Double amount = slotAvailabilityCache.get(workSlot);
		if (amount != null) {
			return amount;
		}
		amount = 0d;
		// Both ends count. A slot from 3 to 5 with presence at steps 3 and 5, each with
		// availability 0.5, gives 1.0.
		for (int i = workSlot.getStart(); i <= workSlot.getEnd(); i++) {
			if (presence.isPresent(i)) {
				amount += availability.getAvailability(i);
			}
		}
		slotAvailabilityCache.put(workSlot, amount);
		return amount;
	}

	@Override
	public int getFirstRegularTimeStep() {
		// Takes the later of the two first regular steps, so 4 and 10 give 10.
		return Math.max(presence.getFirstRegularTimeStep(), availability.getFirstRegularTimeStep());
	}

	@Override
	public boolean isPositiveEnding() {
		// Ends positive only when both the presence and the availability end positive.
		return presence.isPositiveEnding() && availability.isPositiveEnding();
	}

}
