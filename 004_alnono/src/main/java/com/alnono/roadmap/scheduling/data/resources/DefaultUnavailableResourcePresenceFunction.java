/*
 * Models a resource that is absent by default. It is present only at steps inside the presence
 * function's range where both the presence function and the base function are true, so it is never
 * positive-ending.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.group.TimeStepPresenceFunction;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

public class DefaultUnavailableResourcePresenceFunction implements IStepWiseResourcePresence {

	private final TimeStepPresenceFunction baseFunction;
	private final BoundDiscreteBooleanFunction presenceFunction;

	public DefaultUnavailableResourcePresenceFunction(TimeStepPresenceFunction baseFunction, BoundDiscreteBooleanFunction presenceFunction) {
		this.baseFunction = baseFunction;
		this.presenceFunction = presenceFunction;
	}

	@Override
	public int getFirstRegularTimeStep() {
		// Steps after the presence range's upper bound are regular, and all of them are absent.
		return presenceFunction.getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPresent(int timeStep) {
		if (!presenceFunction.contains(timeStep)) {
			return false; // initial absence
		}
		boolean presenceValue = presenceFunction.getAt(timeStep);
		Boolean baseValue = baseFunction.getAt(timeStep);
		return baseValue && presenceValue;
	}

	@Override
	public boolean isPositiveEnding() {
		return false;
	}
}
