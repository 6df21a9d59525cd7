/*
 * Represents availability as a default value plus a bounded step function of exceptions that
 * overrides the default inside its bounds. The createInstance factories build it from a
 * prioritized list of BoundAvailability ranges. They fall back to a
 * ConstantStepWiseResourceAvailability when the list is empty, and return absent when an empty
 * list comes with a non-positive default. Lookups check the exception function's bounds before
 * reading it, and interval totals add up per-step lookups.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IBoundedStepFunction;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.MutableBoundedStepFunction;
import com.alnono.util.function.MutableBoundedStepFunctionTroveImpl;

import java.util.Collections;
import java.util.List;

/**
 * This is an implementation of fine-granular resource availability.
 */
public class StepWiseResourceAvailability implements IStepWiseResourceAvailability
{
	private static final Log LOGGER = Log.with(StepWiseResourceAvailability.class);

	private final float defaultAvailability;

	/**
	 * Stores exceptions from the default availability.
	 */
	private final IBoundedStepFunction irregularBoundedFunction;

	public StepWiseResourceAvailability(float defaultAvailability, IBoundedStepFunction irregularBoundedFunction)
	{
		this.defaultAvailability = defaultAvailability;
		this.irregularBoundedFunction = irregularBoundedFunction;
	}

	@Override
	public float getAvailability(int timeStep)
	{
		// Steps outside the exception function's bounds, before or after them, get the default
		// value.
		if (!irregularBoundedFunction.contains(timeStep))
		{
			return defaultAvailability;
		}
		return irregularBoundedFunction.getAt(timeStep);
	}

	@Override
	public float getAvailabilityInInterval(IIntegerInterval interval)
	{
		float sum = 0;
		// Both ends are included, so an interval from 2 to 4 sums three steps. With default 1.0
		// and 0.5 stored only at step 3, the sum is 1.0 + 0.5 + 1.0 = 2.5.
		for (int i = interval.getStart(); i <= interval.getEnd(); i++)
		{
			sum += getAvailability(i);
		}
		return sum;
	}


	@Override
	public int getFirstRegularTimeStep()
	{
		// Every step after the exception function's upper bound uses the default value.
		return irregularBoundedFunction.getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPositiveEnding()
	{
		// Only the default matters here, because the default governs all steps after the
		// exceptions.
		return (defaultAvailability > 0);
	}

	@Override
	public String toString()
	{
		return "StepWiseResourceAvailability [defaultAvailability=" + defaultAvailability + ", availabilityFunction=" + irregularBoundedFunction + "]";
	}

	/**
	 * @param defaultAvailability
	 *            must be strictly positive.
	 * @return <code>Optional.absent()</code>, iff <code>defaultAvailability</code> is not strictly positive.
	 */
	public static Optional<IStepWiseResourceAvailability> createInstance(float defaultAvailability)
	{
		return createInstance(Collections.<BoundAvailability> emptyList(), defaultAvailability);
	}

	/**
	 * Constructs an availability function. The <code>defaultAvailability</code> must be greater than zero. A non-empty
	 * list of availabilities defines an ending availability, whereas an empty list defines a continuing, constant
	 * availability.
	 */
	public static Optional<IStepWiseResourceAvailability> createInstance(List<BoundAvailability> prioritizedAvailabilities,
			float defaultAvailability)
	{
		LogUtil.debug(LOGGER, "create instance with default availability %s and exceptions: %s", defaultAvailability, Joiner.on(",").join(prioritizedAvailabilities));
		// With no exceptions, a positive default yields the constant implementation and anything
		// else yields absent; the non-empty path below builds an instance for any default.
		if (prioritizedAvailabilities.isEmpty())
		{
			LogUtil.debug(LOGGER, "no special availabilities - create constant");
			if (defaultAvailability <= 0)
			{
				LOGGER.debug("no valid availability function");
				return Optional.<IStepWiseResourceAvailability> absent();
			}
			IStepWiseResourceAvailability constantAvailability = new ConstantStepWiseResourceAvailability(defaultAvailability);
			LogUtil.debug(LOGGER, "created constant availability function: %s", constantAvailability);
			return Optional.of(constantAvailability);
		}
		LogUtil.debug(LOGGER, "create availability function with exceptions");
		// The exception function spans from the smallest start to the largest end of all given
		// ranges, with the default passed in as well. Duplicate ranges collapse in the sets, which
		// does not change the min or max.
		MutableBoundedStepFunction exceptionFunction = new MutableBoundedStepFunctionTroveImpl(
				RmUtils.getMinStart(Sets.newHashSet(prioritizedAvailabilities)),
				RmUtils.getMaxEnd(Sets.newHashSet(prioritizedAvailabilities)), defaultAvailability);
		// apply prioritizedAvailabilities
		for (BoundAvailability boundAvailability : Lists.reverse(prioritizedAvailabilities))
		{
			LogUtil.debug(LOGGER, "adapt availability function with exception: %s", boundAvailability);
			exceptionFunction.setIn(boundAvailability.getStart(), boundAvailability.getEnd(), boundAvailability.getAvailability());
		}
		IStepWiseResourceAvailability instance = new StepWiseResourceAvailability(defaultAvailability, exceptionFunction);
		LogUtil.debug(LOGGER, "created instance: %s", instance);
		return Optional.of(instance);
	}
}
