/*
 * Gives the same availability at every time step, so no step is irregular and the first regular
 * step is 0.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.util.function.IIntegerInterval;

import javax.annotation.concurrent.Immutable;

/**
 * Easy implementation where availability is constant over the whole time
 * domain.
 */
@Immutable
public class ConstantStepWiseResourceAvailability implements IStepWiseResourceAvailability
{

	private final float availability;

	public ConstantStepWiseResourceAvailability(float availability)
	{
		this.availability = availability;
	}

	@Override
	public int getFirstRegularTimeStep()
	{
		return 0;
	}

	@Override
	public boolean isPositiveEnding()
	{
		return (availability > 0);
	}

	@Override
	public float getAvailability(int timeStep)
	{
		return availability;
	}

	@Override
	public float getAvailabilityInInterval(IIntegerInterval interval)
	{
		// The interval total is the constant times the interval length; e.g. 0.5 over an interval
		// of length 4 gives 2.0.
		return availability * interval.getLength();
	}

	@Override
	public String toString()
	{
		return "ConstantStepWiseResourceAvailability [availability=" + availability + "]";
	}

}
