/*
 * Pairs an integer interval with a non-negative availability value and answers every interval
 * query by handing it to the wrapped interval, so it can be used wherever an IIntegerInterval is
 * expected.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import javax.annotation.concurrent.Immutable;

@Immutable
public class BoundAvailability implements IIntegerInterval
{

	private final IIntegerInterval interval;
	private final float availability;

	public BoundAvailability(int start, int end, float availability)
	{
		this(new IntegerInterval(start, end), availability);
	}

	public BoundAvailability(IIntegerInterval interval, float availability)
	{
		Preconditions.checkNotNull(interval);
		// An interval whose getLength is not positive, or a negative availability, makes the
		// constructor throw IllegalArgumentException; zero availability is allowed.
		Preconditions.checkArgument(interval.getLength() > 0);
		Preconditions.checkArgument(availability >= 0);
		this.interval = interval;
		this.availability = availability;
	}

	public float getAvailability()
	{
		return availability;
	}

	@Override
	public int getStart()
	{
		return interval.getStart();
	}

	@Override
	public int getEnd()
	{
		return interval.getEnd();
	}

	@Override
	public int getLength()
	{
		return interval.getLength();
	}

	@Override
	public boolean contains(int value)
	{
		return interval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval)
	{
		// Only the wrapped interval is compared; the availability value plays no part in the
		// overlap.
		return this.interval.getOverlappingInterval(interval);
	}

	@Override
	public String toString()
	{
		return interval + ":" + availability;
	}
}
