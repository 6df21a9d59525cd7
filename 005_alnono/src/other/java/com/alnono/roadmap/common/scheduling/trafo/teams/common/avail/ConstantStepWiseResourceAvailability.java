/*
 * Availability with the same value at every time step. It is regular from step 0 and ends positive
 * exactly when that value is above zero.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import javax.annotation.concurrent.Immutable;

@Immutable
class ConstantStepWiseResourceAvailability implements IStepWiseResourceAvailability {

	private final double availability;

	ConstantStepWiseResourceAvailability(double availability) {
		super();
		this.availability = availability;
	}

	@Override
	public int getFirstRegularTimeStep() {
		return 0;
	}

	@Override
	public boolean isPositiveEnding() {
		return availability > 0d;
	}

	@Override
	public double getAvailability(int timeStep) {
		return availability;
	}

	@Override
	public String toString() {
		return "ConstantStepWiseResourceAvailability [availability=" + availability + "]";
	}

}
