package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

import javax.annotation.concurrent.Immutable;

/**
 * Encapsulates a boolean presence relative to a resource time frame.
 * 
 * All time steps where the absenceFunction is absent are no regular time steps and must be validated by the caller!
 */
@Immutable
class DefaultAvailableResourcePresenceFunction implements IStepWiseResourcePresence {

	private WorkDayPresenceFunction baseFunction;
	/**
	 * A null absenceFunction means no absence at all.
	 */
	private BoundDiscreteBooleanFunction absenceFunction;

	DefaultAvailableResourcePresenceFunction(WorkDayPresenceFunction baseFunction, BoundDiscreteBooleanFunction absenceFunction) {
		this.baseFunction = baseFunction;
		this.absenceFunction = absenceFunction;
	}

	@Override
	public int getFirstRegularTimeStep() {
		if (absenceFunction == null) {
			// there is no absence, so every time step is regular
			return 0;
		}
		// After the absence function's last specified step, only the work day base function
		// decides presence.
		return absenceFunction.getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPresent(int timeStep) {
		boolean baseValue = baseFunction.getAt(timeStep);
		if (absenceFunction != null) {
			// Outside the absence function's bounds the value is absent, so the base value applies
			// unchanged.
			if (absenceFunction.contains(timeStep)) {
				return !absenceFunction.getAt(timeStep) && baseValue;
			}
		}
		return baseValue;
	}

	@Override
	public boolean isPositiveEnding() {
		// Past the last specified step the resource counts as present.
		return true;
	}

}
