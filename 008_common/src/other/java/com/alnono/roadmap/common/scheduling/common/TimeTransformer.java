/*
 * Converts between epoch-millisecond instants and integer timesteps, where each timestep is one
 * UTC day counted from a zero day truncated to UTC midnight. The static createFromPlan factories
 * choose the zero day as the earliest start among streams that hold open work items, taken from
 * each stream's first release or from the current time. When the plan carries a replanning date,
 * the zero day is never earlier than that date.
 */
package com.alnono.roadmap.common.scheduling.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.IllegalFieldValueException;

/**
 * calculates instants and timesteps for a given common zero instant.
 */
@Immutable
public class TimeTransformer implements ITimeTransformer {

	private static final Log LOGGER = Log.with(ITimeTransformer.class);

	private final DateTime zeroDateTime;

	private final String planningUnit;

	TimeTransformer(long zeroDayInstant, String planningUnit) {
		// An input at 15:30 UTC yields 00:00 of the same day, so any later instant on that day
		// maps to timestep 0.
		long zeroInstant = new DateTime(zeroDayInstant, DateTimeZone.UTC)
				.withMillisOfDay(0).getMillis();
		this.zeroDateTime = new DateTime(zeroInstant, DateTimeZone.UTC);
		this.planningUnit = planningUnit;
	}

	@Override
	public double getFromTimeAmountInHours(double hours) {
		// Only the days unit converts: 16 hours becomes 16 / 8.0 = 2.0. Any other unit, including
		// null, returns the hours unchanged.
		if (PlanningUnit.DAYS.toString().equals(planningUnit)) {
			return hours / 8.0;
		}
		return hours;
	}

	@Override
	public boolean isBeforeZeroInstant(long instant) {
		return instant < zeroDateTime.getMillis();
	}

	@Override
	public long getInstant(int timestep) {
		Preconditions.checkArgument(timestep >= 0, "timestep must not be negative");

		// UTC has no daylight-saving shifts, so timestep 3 is exactly three 24-hour days after the
		// zero instant.
		DateTime date = zeroDateTime.plusDays(timestep);

		return date.getMillis();
	}

	@Override
	public int getTimestep(long instant) {
		Preconditions.checkArgument(instant >= zeroDateTime.getMillis(),
				"given instant is smaller zero instant");

		try {
			DateTime endDate = new DateTime(instant, DateTimeZone.UTC);

			// Only whole days count, so an instant 1.5 days after the zero instant gives timestep
			// 1.
			Days daysBetween = Days.daysBetween(zeroDateTime, endDate);

			return daysBetween.getDays();
		} catch (ArithmeticException e) {
			// Instants too far from the zero day to count in days map to the largest timestep
			// instead of failing.
			return Integer.MAX_VALUE;
		} catch (IllegalFieldValueException e) {
			// the number of days is out of the supported range
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public int getZeroInstantSafeTimestep(long instant) {
		// Earlier instants are clamped to timestep 0 rather than failing the precondition in
		// getTimestep.
		if (instant < zeroDateTime.getMillis()) {
			return 0;
		}
		return getTimestep(instant);
	}

	@Override
	public int getDurationInDays(long longValue) {
		Duration duration = new Duration(longValue);

		// Truncates to whole 24-hour days, so a value of 36 hours in milliseconds gives 1.
		return (int) duration.getStandardDays();
	}

	@Override
	public String getPlanningUnit() {
		return this.planningUnit;
	}

	public static TimeTransformer createFromPlan(SchedulingPlan plan) {
		LOGGER.debug("create instance from plan: %s", plan);

		TimeTransformer instance = createFromPlan(plan,
				System.currentTimeMillis());

		LOGGER.debug("created instance: %s", instance);

		return instance;
	}

	/**
	 * The public overload reads the clock once and passes it in as nowMs, so every fallback within
	 * one call uses the same current time.
	 */
	static TimeTransformer createFromPlan(SchedulingPlan plan, long nowMs) {
		Preconditions.checkNotNull(plan, "plan must not be null");

		String planningUnit = plan.getPlanConfiguration().getPlanningUnit();

		Optional<Long> replanningDate = plan.getDate();
		if (replanningDate.isPresent()) {
			return createReplanningTimeTransformer(plan, nowMs);
		}

		long earliestStartInstant = getEarliestStreamStart(plan, nowMs);

		// Long.MAX_VALUE means no stream had an open item, so the zero day becomes the current
		// day.
		if (earliestStartInstant == Long.MAX_VALUE) {
			earliestStartInstant = nowMs;
		}

		return new TimeTransformer(earliestStartInstant, planningUnit);
	}

	private static long getEarliestStreamStart(final SchedulingPlan plan,
			final long nowMs) {
		long minStreamStart = Long.MAX_VALUE;

		Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

		for (SchedulingStream stream : plan.getStreams()) {
			// Streams without open items never affect the zero day.
			if (!streamIdsWithOpenItem.contains(stream.getId())) {
				LOGGER.debug("stream %s ignored because no assigned undone items",
						stream.getId());
				continue;
			}

			if (stream.getReleases().isEmpty()) {
				minStreamStart = Math.min(minStreamStart, nowMs);
				continue;
			} else {
				// Only the first release counts. A missing fixed start falls back to now, and any
				// delta is added, so a release with no fixed start and a two-day delta gives now
				// plus two days.
				long startDate = stream.getReleases().get(0)
						.getFixedStartDate().or(nowMs);
				Optional<Long> delta = stream.getReleases().get(0)
						.getDeltaStartDate();

				minStreamStart = Math.min(startDate
						+ delta.or(Long.valueOf(0)), minStreamStart);
			}
		}
		return minStreamStart;
	}

	private static Set<String> getStreamsWithOpenItem(final SchedulingPlan plan) {
		Set<String> streamIds = Sets.newHashSet();

		List<? extends SchedulingWorkItem> items = plan.getWorkItems();
		for (SchedulingWorkItem item : items) {
			Integer status = item.getStatus();
			// Each item's status must be non-null, because equals is called on it. Items in any
			// status other than open are skipped.
			if (!status.equals(WorkItemStatus.OPEN)) {
				continue;
			}

			streamIds.add(item.getStreamId());
		}

		return streamIds;
	}

	private static TimeTransformer createReplanningTimeTransformer(
			SchedulingPlan plan, long nowMs) {
		// This get is reached only after createFromPlan has found the date present.
		long replanningDate = plan.getDate().get();
		long earliestStreamStart = getEarliestStreamStartWithReplanning(plan,
				replanningDate, nowMs);

		// Long.MAX_VALUE means no stream had an open item, so the zero day falls back to the
		// later of now and the replanning date.
		if (earliestStreamStart == Long.MAX_VALUE) {
			earliestStreamStart = Math.max(nowMs, replanningDate);
		}

		return new TimeTransformer(earliestStreamStart, plan
				.getPlanConfiguration().getPlanningUnit());
	}

	private static long getEarliestStreamStartWithReplanning(
			SchedulingPlan plan, long replanningDate, long nowMs) {
		long minStreamStart = Long.MAX_VALUE;

		Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

		for (SchedulingStream stream : plan.getStreams()) {
			if (!streamIdsWithOpenItem.contains(stream.getId())) {
				LOGGER.debug("stream %s ignored because no assigned undone items",
						stream.getId());
				continue;
			}

			if (stream.getReleases().isEmpty()) {
				minStreamStart = Math.min(minStreamStart,
						Math.max(nowMs, replanningDate));
				continue;
			} else {
				SchedulingRelease firstRelease = stream.getReleases().get(0);
				Optional<Long> fixedStart = firstRelease.getFixedStartDate();

				// Each candidate is raised to at least the replanning date. For example, a fixed
				// start on day 10 plus a two-day delta, with replanning on day 15, gives day 15.
				if (fixedStart.isPresent()) {
					long calculatedStartInstant = fixedStart.get()
							+ firstRelease.getDeltaStartDate().or(0L);

					minStreamStart = Math.min(minStreamStart,
							Math.max(calculatedStartInstant, replanningDate));
					continue;
				} else {
					Optional<Long> delta = stream.getReleases().get(0)
							.getDeltaStartDate();

					minStreamStart = Math.min(minStreamStart, Math.max(nowMs
							+ delta.or(Long.valueOf(0)), replanningDate));
				}
			}
		}
		return minStreamStart;
	}
}
