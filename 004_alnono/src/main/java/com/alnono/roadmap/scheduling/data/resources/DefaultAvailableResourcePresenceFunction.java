/*
 * Models a resource that is present by default. Presence follows the time-step presence function,
 * except inside the optional absence function's range, where a true absence value marks the step
 * as absent. Past that range only the base function decides, and the resource is reported as
 * positive-ending in every case.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.group.TimeStepPresenceFunction;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class DefaultAvailableResourcePresenceFunction implements IStepWiseResourcePresence
{

	private TimeStepPresenceFunction timeStepPresenceFunction;
	private Optional<BoundDiscreteBooleanFunction> absenceFunction;

	public DefaultAvailableResourcePresenceFunction(TimeStepPresenceFunction timeStepPresenceFunction)
	{
		this(timeStepPresenceFunction, Optional.<BoundDiscreteBooleanFunction> absent());
	}

	public DefaultAvailableResourcePresenceFunction(TimeStepPresenceFunction timeStepPresenceFunction,
			Optional<BoundDiscreteBooleanFunction> absenceFunction)
	{
		this.timeStepPresenceFunction = Preconditions.checkNotNull(timeStepPresenceFunction);
		this.absenceFunction = Preconditions.checkNotNull(absenceFunction);
	}

	@Override
	public int getFirstRegularTimeStep()
	{
		if (!absenceFunction.isPresent())
		{
			return 0;
		}
		// The first step after the absence range's upper bound is regular; without an absence
		// function, every step from 0 is.
		return absenceFunction.get().getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPresent(int timeStep)
	{
		boolean baseValue = timeStepPresenceFunction.getAt(timeStep);
		// contains is checked first so that getAt is asked only for steps inside the absence
		// function's range.
		if (absenceFunction.isPresent() && absenceFunction.get().contains(timeStep))
		{
			boolean absenceValue = absenceFunction.get().getAt(timeStep);
			return (!absenceValue) && baseValue;
		}
		return baseValue;
	}

	@Override
	public boolean isPositiveEnding()
	{
		return true;
	}

}
