/*
 * Builds a step-wise daily availability function for one scheduling resource. createAvailability
 * turns the resource's weekly availability into a daily value and keeps the intervals that
 * filterValidTimelyIntervals accepts for the instant of day 0. It converts each kept interval into
 * a BoundAvailability with day bounds from the time transformer, then passes them with a fallback
 * daily value to StepWiseResourceAvailability. When a right-open interval exists, its weekly value
 * becomes the fallback, while the resource's own value fills days 0 to the computed upper bound.
 * The result is absent only when the factory yields nothing.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.RmUtils;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceAvailabilityCreator {

	private static final Log LOGGER = Log.with(ResourceAvailabilityCreator.class);

	private final ITimeTransformer timeTransformer;

	public ResourceAvailabilityCreator(ITimeTransformer timeTransformer) {
		this.timeTransformer = timeTransformer;
	}

	public Optional<IStepWiseResourceAvailability> createAvailability(SchedulingResource resource) {
		LOGGER.debug("create availability function");
		// Computed before the intervals are looked at, so the bound entry built in
		// transformToBoundAvailabilities uses the resource's own value even when the next step
		// replaces this variable.
		float staticDailyAvailability = getStaticDailyAvailability(resource);

		List<? extends SchedulingAvailability> filteredAvailabilities = getRelevantIntervals(resource);
		List<BoundAvailability> boundAvailabilities = transformToBoundAvailabilities(filteredAvailabilities, staticDailyAvailability);

		SchedulingAvailability firstRightOpenInterval = IntervalUtils.getFirstRightOpenInterval(
				filteredAvailabilities).orNull();
		if (firstRightOpenInterval != null) {
			// The weekly figure of the first right-open interval, clamped at zero and spread over
			// the work days, replaces the fallback; a negative figure such as -10 yields 0.
			staticDailyAvailability = java.lang.Math.max(0.0f, firstRightOpenInterval.getAvailability().floatValue()) / TransformationConstants.DEFAULT_WORK_DAYS_PER_WEEK;
		}

		IStepWiseResourceAvailability availability = StepWiseResourceAvailability.createInstance(boundAvailabilities,
				staticDailyAvailability).orNull();
		if (availability == null) {
			return Optional.absent();
		}

		LOGGER.debug("created availability function: %s", availability);
		return Optional.of(availability);
	}

	private float getStaticDailyAvailability(SchedulingResource resource) {
		Double staticWeeklyAvailability = resource.getAvailability();
		// A null weekly availability falls back to a fixed 8 per day, not to a value derived from
		// DEFAULT_WORK_DAYS_PER_WEEK.
		if (staticWeeklyAvailability == null) {
			// default: 40 hours a week spread over 5 days
			return 8.0f;
		}
		return java.lang.Math.max(0.0f, resource.getAvailability().floatValue()) / TransformationConstants.DEFAULT_WORK_DAYS_PER_WEEK;
	}

	private List<BoundAvailability> transformToBoundAvailabilities(
			List<? extends SchedulingAvailability> filteredAvailabilities, float staticDailyAvailability) {
		List<BoundAvailability> boundAvailabilities = Lists.newArrayList();
		if (filteredAvailabilities.isEmpty()) {
			return boundAvailabilities;
		}

		int irregularUpperBound = getUnregularFunctionUpperBound(filteredAvailabilities);

		for (SchedulingAvailability availability : filteredAvailabilities) {
			Optional<BoundAvailability> boundAvailability = BoundAvailability.create(availability, timeTransformer,
					irregularUpperBound);
			if (boundAvailability.isPresent()) {
				boundAvailabilities.add(boundAvailability.get());
			}
		}

		SchedulingAvailability firstRightOpenInterval = IntervalUtils.getFirstRightOpenInterval(
				filteredAvailabilities).orNull();
		// Only with a right-open interval and a non-negative bound: days 0 to the bound keep the
		// resource's own daily value, while the open interval's value is passed as the fallback.
		if (firstRightOpenInterval != null && irregularUpperBound >= 0) {
			BoundAvailability boundDefaultAvailability = new BoundAvailability(0, irregularUpperBound,
					staticDailyAvailability);
			boundAvailabilities.add(boundDefaultAvailability);
		}

		return boundAvailabilities;
	}

	private int getUnregularFunctionUpperBound(List<? extends SchedulingAvailability> filteredAvailabilities) {
		Optional<Integer> latestClosedIntervalEnd =
				IntervalUtils.getMaxClosedIntervalEnd(filteredAvailabilities, timeTransformer);
		Integer highestPrioOpenIntervalStart =
				IntervalUtils.getHighestPrioOpenIntervalStart(filteredAvailabilities, timeTransformer).orNull();
		// Example: an open interval starting on day 10 and a latest closed end of 14 give 14; with
		// a closed end of 5 they give 9.
		if (highestPrioOpenIntervalStart != null) {
			// the later of the day before the open interval and the latest closed interval end
			return RmUtils.getOptionalMax(highestPrioOpenIntervalStart - 1, latestClosedIntervalEnd);
		}

		// Without an open-interval start, this relies on a closed interval end being present;
		// Optional.get throws if it is absent.
		return latestClosedIntervalEnd.get();
	}

	private List<? extends SchedulingAvailability> getRelevantIntervals(SchedulingResource resource) {
		List<? extends SchedulingAvailability> availabilityIntervals = resource.getAvailabilityIntervals();
		return IntervalUtils.filterValidTimelyIntervals(availabilityIntervals, timeTransformer.getInstant(0));
	}

}
