package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

/**
 * Encapsulates a boolean presence relative to a resource time frame.
 * 
 * All time steps where the presenceFunction is absent are no regular time steps and must be validated by the caller!
 */
public class DefaultUnavailableResourcePresenceFunction implements IStepWiseResourcePresence {

	private final WorkDayPresenceFunction baseFunction;
	/**
	 * Must not be null; both methods dereference it without a check.
	 */
	private final BoundDiscreteBooleanFunction presenceFunction;

	public DefaultUnavailableResourcePresenceFunction(WorkDayPresenceFunction baseFunction, BoundDiscreteBooleanFunction presenceFunction) {
		this.baseFunction = baseFunction;
		this.presenceFunction = presenceFunction;
	}

	@Override
	public int getFirstRegularTimeStep() {
		return presenceFunction.getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPresent(int timeStep) {
		// Any step outside the bounded presence function counts as not present, whatever the base
		// function says.
		if (!presenceFunction.contains(timeStep))
			return false;
		else {
			Boolean baseValue = baseFunction.getAt(timeStep);
			return baseValue && presenceFunction.getAt(timeStep);
		}
	}

	@Override
	public boolean isPositiveEnding() {
		// Past the last bounded presence the resource counts as absent.
		return false;
	}

}
