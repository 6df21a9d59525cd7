/*
 * Maps between epoch-millisecond instants and whole-day scheduling timesteps counted from a zero
 * day, and converts hour amounts into the plan's planning unit. The zero day is the UTC midnight
 * at or before the start instant given to the constructor. The static createFromPlan methods
 * choose that instant from the plan. Without a plan date it is the earliest start of any stream
 * that has an open work item. With a plan date it is the same search with every candidate raised
 * to at least that date. If no stream qualifies, the start falls back to the current time, clamped
 * to the plan date when there is one.
 */
package com.alnono.roadmap.common.scheduling.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;

@Immutable
public class TimeTransformer implements ITimeTransformer {

    private static final Log LOGGER = Log.with(ITimeTransformer.class);

    private final DateTime zeroDateTime;
    private final String planningUnit;

    /**
     * Truncates the instant to UTC midnight. Example: 90,000,000 ms, one day and one hour after
     * the epoch, gives a zero day of 86,400,000 ms. The constructor is package-private, so
     * instances come from createFromPlan.
     */
    TimeTransformer(long zeroDayInstant, String planningUnit) {
        long zeroInstant = new DateTime(zeroDayInstant, DateTimeZone.UTC).withMillisOfDay(0).getMillis();
        zeroDateTime = new DateTime(zeroInstant, DateTimeZone.UTC);
        this.planningUnit = planningUnit;
    }

    @Override
    public double getFromTimeAmountInHours(double hours) {
        // Only the DAYS unit converts, at 8 hours per day: 20 hours gives 2.5. Any other unit
        // string, including null, returns the hours unchanged.
        if (PlanningUnit.DAYS.toString().equals(planningUnit)) {
            return hours / 8;
        } else {
            return hours;
        }
    }

    @Override
    public boolean isBeforeZeroInstant(long instant) {
        return instant < zeroDateTime.getMillis();
    }

    @Override
    public long getInstant(int timestep) {
        // In UTC each day is exactly 86,400,000 ms, so timestep 3 is the zero day plus 259,200,000
        // ms.
        Preconditions.checkArgument(timestep >= 0, "timestep must not be negative");
        DateTime date = zeroDateTime.plusDays(timestep);
        return date.getMillis();
    }

    @Override
    public int getTimestep(long instant) {
        // Instants before the zero day are rejected with IllegalArgumentException. Callers that
        // may pass earlier instants use getZeroInstantSafeTimestep instead.
        Preconditions.checkArgument(instant >= zeroDateTime.getMillis(), "given instant is smaller zero instant");
        DateTime endDate = new DateTime(instant, DateTimeZone.UTC);
        Days daysBetween;

        try {
            // Counts whole days only and rounds down: an instant 1.5 days after the zero day is
            // timestep 1. A span too large for an int day count makes Joda throw
            // ArithmeticException, and that case is mapped to Integer.MAX_VALUE.
            daysBetween = Days.daysBetween(zeroDateTime, endDate);
        } catch (ArithmeticException e) {
            return Integer.MAX_VALUE;
        }

        return daysBetween.getDays();
    }

    @Override
    public int getZeroInstantSafeTimestep(long instant) {
        // Clamps every earlier instant to timestep 0 instead of failing.
        if (instant < zeroDateTime.getMillis()) {
            return 0;
        } else {
            return getTimestep(instant);
        }
    }

    @Override
    public int getDurationInDays(long longValue) {
        // Standard days are 24-hour blocks and the count is truncated: 129,600,000 ms, which is 36
        // hours, gives 1. The cast to int is exact only while the day count fits in an int.
        Duration duration = new Duration(longValue);
        return (int) duration.getStandardDays();
    }

    @Override
    public String getPlanningUnit() {
        return planningUnit;
    }

    public static TimeTransformer createFromPlan(IPlan plan) {
        LOGGER.debug("create instance from plan: {}", plan);
        // Uses the wall clock as now. The package-private overload takes now as a parameter, so
        // its result depends only on its arguments.
        TimeTransformer instance = createFromPlan(plan, System.currentTimeMillis());
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }

    static TimeTransformer createFromPlan(IPlan plan, long nowMs) {
        Preconditions.checkNotNull(plan, "plan must not be null");
        String planningUnit = plan.getPlanConfiguration().getPlanningUnit();

        Optional<Long> replanningDate = plan.getDate();
        // Any plan date switches to the replanning search, in which no start can fall before that
        // date.
        if (replanningDate.isPresent()) {
            return createReplanningTimeTransformer(plan, nowMs);
        }

        long earliestStartInstant = getEarliestStreamStart(plan, nowMs);
        // Long.MAX_VALUE is the sentinel meaning that no stream with an open work item gave a
        // start, and the zero day then falls back to now.
        if (earliestStartInstant == Long.MAX_VALUE) {
            earliestStartInstant = nowMs;
        }
        return new TimeTransformer(earliestStartInstant, planningUnit);
    }

    private static long getEarliestStreamStart(IPlan plan, long nowMs) {
        long minStreamStart = Long.MAX_VALUE;

        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

        // Example: stream A's first release has fixed start 1,000 and delta 200, stream B has no
        // releases, and now is 5,000. A gives 1,200 and B gives 5,000, so the minimum is 1,200.
        for (IStream stream : plan.getStreams()) {

            // Do not use configuration start dates of streams that have no open workitems
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                LOGGER.debug("stream {} ignored because no assigned undone items", stream.getTitle());
                continue;
            }

            if (stream.getReleases().isEmpty()) {
                minStreamStart = Math.min(minStreamStart, nowMs);
                continue;
            }

            // Only the first release of each stream is considered. A missing fixed start uses now,
            // and a missing delta adds 0.
            long startDate = stream.getReleases().get(0).getFixedStartDate().or(nowMs);

            Optional<Long> delta = stream.getReleases().get(0).getDeltaStartDate();
            minStreamStart = Math.min(startDate + delta.or(0L), minStreamStart);
        }
        return minStreamStart;
    }

    private static Set<String> getStreamsWithOpenItem(IPlan plan) {
        Set<String> streamIds = Sets.newHashSet();

        List<IWorkItem> items = plan.getWorkItems();

        for (IWorkItem item : items) {
            Integer status = item.getStatus();
            // Items with any other status do not make their stream count toward the zero day.
            if (!status.equals(WorkItemStatus.OPEN)) {
                continue;
            }

            streamIds.add(item.getStreamId());
        }

        return streamIds;
    }

    private static TimeTransformer createReplanningTimeTransformer(IPlan plan, long nowMs) {
        long replanningDate = plan.getDate().get();
        long earliestStreamStart = getEarliestStreamStartWithReplanning(plan, replanningDate, nowMs);
        // Long.MAX_VALUE means no stream with open items gave a start, so the zero day falls back
        // to now, clamped to the replanning date.
        if (earliestStreamStart == Long.MAX_VALUE) {
            earliestStreamStart = Math.max(nowMs, replanningDate);
        }
        return new TimeTransformer(earliestStreamStart, plan.getPlanConfiguration().getPlanningUnit());
    }

    private static long getEarliestStreamStartWithReplanning(IPlan plan, long replanningDate, long nowMs) {
        long minStreamStart = Long.MAX_VALUE;

        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

        for (IStream stream : plan.getStreams()) {

            // Do not use configuration start dates of streams that have no open workitems
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                LOGGER.debug("stream {} ignored because no assigned undone items", stream.getTitle());
                continue;
            }

            if (stream.getReleases().isEmpty()) {
                // Same rules as getEarliestStreamStart, except that every candidate is raised to
                // at least the replanning date.
                minStreamStart = Math.min(minStreamStart, Math.max(nowMs, replanningDate));
                continue;
            }

            IRelease firstRelease = stream.getReleases().get(0);

            Optional<Long> fixedStart = firstRelease.getFixedStartDate();
            if (fixedStart.isPresent()) {
                long calculatedStartInstant = fixedStart.get() + firstRelease.getDeltaStartDate().or(0L);
                // Example: fixed start 100, delta 20 and replanning date 150 give max(120, 150) =
                // 150.
                minStreamStart = Math.min(minStreamStart, Math.max(calculatedStartInstant, replanningDate));
                continue;
            }

            Optional<Long> delta = stream.getReleases().get(0).getDeltaStartDate();
            // Without a fixed start, the delta is counted from now instead of from a stored date,
            // and the result is then clamped to the replanning date.
            minStreamStart = Math.min(minStreamStart, Math.max(nowMs + delta.or(0L), replanningDate));
        }
        return minStreamStart;
    }
}
