/*
 * Availability that is the same fixed amount at every time step, regular from step zero.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.alnono.util.function.IIntegerInterval;

import javax.annotation.concurrent.Immutable;

@Immutable
class ConstantStepWiseResourceAvailability implements IStepWiseResourceAvailability {

	private final float availability;

	ConstantStepWiseResourceAvailability(float availability) {
		this.availability = availability;
	}

	@Override
	public int getFirstRegularTimeStep() {
		return 0;
	}

	@Override
	public boolean isPositiveEnding() {
		// A zero or negative amount means the function does not end positive.
		return availability > 0;
	}

	@Override
	public float getAvailability(int timeStep) {
		return availability;
	}

	@Override
	public float getAvailabilityInInterval(IIntegerInterval interval) {
		// The interval total is the amount times its length, e.g. 0.5 over a length-4 interval
		// gives 2.0.
		return availability * interval.getLength();
	}

	@Override
	public String toString() {
		return "ConstantStepWiseResourceAvailability [availability=" + availability + "]";
	}
}
