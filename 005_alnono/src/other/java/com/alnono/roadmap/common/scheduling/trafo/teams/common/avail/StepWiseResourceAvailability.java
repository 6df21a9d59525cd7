/*
 * Represents availability as a bounded step function of exceptions, laid over a default value. The
 * factory turns a prioritized list of bounded availabilities into one of two forms. An empty list
 * gives a constant function. Otherwise it builds an exception function spanning the earliest start
 * to the latest end. Where the bounded function gives no value, the default applies, and the step
 * after the span's upper bound is reported as the first regular one.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IBoundedStepFunction;
import com.alnono.util.function.IMutableBoundedStepFunction;
import com.alnono.util.function.MutableBoundedStepFunction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StepWiseResourceAvailability implements IStepWiseResourceAvailability {

	private static final Logger LOGGER = LoggerFactory.getLogger(StepWiseResourceAvailability.class);
	private final double defaultAvailability;
	private final IBoundedStepFunction<Double> unregularBoundedFunction;

	StepWiseResourceAvailability(double defaultAvailability, IBoundedStepFunction<Double> unregularBoundedFunction) {
		super();
		this.defaultAvailability = defaultAvailability;
		this.unregularBoundedFunction = unregularBoundedFunction;
	}

	@Override
	public double getAvailability(int timeStep) {
		// The exception function's value wins whenever getAt yields one, even if that value is the
		// default that filled a gap. Otherwise the default is returned.
		Optional<Double> value = unregularBoundedFunction.getAt(timeStep);
		if (value.isPresent()) {
			return value.get();
		} else {
			return defaultAvailability;
		}
	}

	@Override
	public int getFirstRegularTimeStep() {
		// An upper specification bound of 20 makes step 21 the first regular step.
		return unregularBoundedFunction.getUpperSpecificationBound() + 1;
	}

	@Override
	public boolean isPositiveEnding() {
		return defaultAvailability > 0d;
	}

	@Override
	public String toString() {
		return "StepWiseResourceAvailability [defaultAvailability=" + defaultAvailability + ", availabilityFunction=" + unregularBoundedFunction + "]";
	}

	static Optional<IStepWiseResourceAvailability> createInstance(List<BoundAvailability> priorizedAvailabilities, double defaultAvailability) {

		LOGGER.debug("create instance with default availability {} and exceptions: {}", defaultAvailability, Joiner.on(",").join(priorizedAvailabilities));

		if (priorizedAvailabilities.isEmpty()) {
			// With no exceptions, a default of zero or less gives no function at all.
			if (defaultAvailability <= 0) {
				LOGGER.debug("no valid availability function");
				return Optional.absent();
			}
			IStepWiseResourceAvailability constantAvailability = new ConstantStepWiseResourceAvailability(defaultAvailability);
			LOGGER.debug("created constant availability function: {}", constantAvailability);
			return Optional.of(constantAvailability);
		}

		// The sets are used only to find the span. Entry order still matters for the values set
		// below.
		int earliestStart = RmUtils.getMinStart(Sets.newHashSet(priorizedAvailabilities));
		int latestEnd = RmUtils.getMaxEnd(Sets.newHashSet(priorizedAvailabilities));

		// The function starts filled with the default, so steps between exceptions keep the
		// default.
		IMutableBoundedStepFunction<Double> exceptionFunction = new MutableBoundedStepFunction<>(earliestStart, latestEnd, defaultAvailability);
		// Entries are applied in reverse order. Where two overlap, the one earlier in the list is
		// set last.
		for (BoundAvailability boundAvailability : Lists.reverse(priorizedAvailabilities)) {
			exceptionFunction.setIn(boundAvailability.getStart(), boundAvailability.getEnd(), boundAvailability.getDailyAvailability());
		}

		IStepWiseResourceAvailability instance = new StepWiseResourceAvailability(defaultAvailability, exceptionFunction);

		LOGGER.debug("created instance: {}", instance);

		return Optional.of(instance);
	}
}
