/*
 * Converts between millisecond instants and integer day timesteps counted from a zero day at UTC
 * midnight, and passes work-amount conversions on to a TimeAmountTransformer. The static factories
 * choose the zero day from the plan: the earliest start among streams that have at least one open
 * work item, or the current time when no stream qualifies. When the plan carries a replanning
 * date, each candidate start is first raised to at least that date. Instances hold only two final
 * fields, so queries share no mutable state. Interval methods map instants to timestep intervals
 * and timestep intervals back to whole UTC days.
 */
package com.alnono.roadmap.common.scheduling.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Interval;

/**
 * The transformer for instants and time amounts for plans.
 */
@Immutable
public class TimeTransformer implements ITimeTransformer {

    //////////////////////////////
    // fields
    //////////////////////////////

    private static final Log LOGGER = Log.with(ITimeTransformer.class);

    /**
     * Always at UTC midnight; timestep 0 is this day and timestep n is n days later.
     */
    private final DateTime zeroDateTime;
    private final TimeAmountTransformer timeAmountTransformer;

    //////////////////////////////
    // constructor
    //////////////////////////////

    TimeTransformer(long zeroDayInstant, TimeAmountTransformer timeAmountTransformer) {
        // Truncating to midnight makes timesteps count whole calendar days, so any instant during
        // the zero day maps to step 0.
        long zeroInstant = new DateTime(zeroDayInstant, DateTimeZone.UTC).withMillisOfDay(0).getMillis();
        this.zeroDateTime = new DateTime(zeroInstant, DateTimeZone.UTC);
        this.timeAmountTransformer = timeAmountTransformer;
    }

    //////////////////////////////
    // query methods
    //////////////////////////////

    @Override
    public float getWorkInPlanningUnit(double hours) {
        return timeAmountTransformer.getWorkInPlanningUnit(hours);
    }

    @Override
    public boolean isBeforeZeroInstant(long instant) {
        // Strict comparison: an instant exactly at zero midnight is not before it.
        return instant < zeroDateTime.getMillis();
    }

    @Override
    public int getNextTimeStep(IterationStartType iterationStartType) {
        // WithReleaseStartDate means no shift. Each weekday case returns the days from the zero
        // day to the next such weekday, counting the zero day itself as 0 when it already matches.
        switch (iterationStartType) {
            case WithReleaseStartDate:
                return 0;
            case OnMondays:
                return getShift(DateTimeConstants.MONDAY);
            case OnTuesdays:
                return getShift(DateTimeConstants.TUESDAY);
            case OnWednesdays:
                return getShift(DateTimeConstants.WEDNESDAY);
            case OnThursdays:
                return getShift(DateTimeConstants.THURSDAY);
            case OnFridays:
                return getShift(DateTimeConstants.FRIDAY);
            case OnSaturdays:
                return getShift(DateTimeConstants.SATURDAY);
            case OnSundays:
                return getShift(DateTimeConstants.SUNDAY);

            default:
                throw new IllegalArgumentException("unknown type");
        }
    }

    private int getShift(int day) {
        // withDayOfWeek stays inside the ISO Monday-to-Sunday week and can move backwards. For a
        // Wednesday zero day: Friday gives 2 and Wednesday gives 0, but Monday gives -2, which
        // falls through to the next-week case.
        int sameWeekStep = Days.daysBetween(zeroDateTime, zeroDateTime.withDayOfWeek(day)).getDays();
        if (sameWeekStep >= 0) {
            return sameWeekStep;
        }
        // Moving one week ahead first makes the target day land after the zero day. For the Monday
        // example this gives 5.
        return Days.daysBetween(zeroDateTime, zeroDateTime.plusWeeks(1).withDayOfWeek(day)).getDays();
    }

    @Override
    public Optional<IIntegerInterval> tryTransformUpperLimitOptionalInterval(SchedulingInterval interval) {
        // A missing start yields absent even when an end date is set.
        if (interval.getStartDate() == null) {
            return Optional.absent();
        }

        // An open-ended interval becomes a single-step interval at the start day.
        if (interval.getEndDate() == null) {
            return tryTransformInstant(interval.getStartDate().longValue());
        }

        return tryTransformInstant(interval.getStartDate().longValue(), interval.getEndDate().longValue());
    }

    @Override
    public Interval transformInterval(IIntegerInterval timeStepInterval) {
        // The start is snapped to the beginning of its day and the end is moved to the last
        // millisecond of its day, so the interval covers whole days inclusively. For example,
        // steps [0,2] span three days, from zero midnight to three days minus 1 ms later.
        DateTime dayStartInstant =
                new DateTime(getInstant(timeStepInterval.getStart()), DateTimeZone.UTC).withMillisOfDay(0);
        DateTime dayEndInstant =
                new DateTime(getInstant(timeStepInterval.getEnd()), DateTimeZone.UTC).plusDays(1).withMillisOfDay(0)
                        .minusMillis(1);
        return new Interval(dayStartInstant, dayEndInstant);
    }

    private Optional<IIntegerInterval> tryTransformInstant(long startDate, long endDate) {
        // Only the end is checked. A start before the zero day is clamped to step 0 by
        // getZeroInstantSafeTimestep, which cuts the interval at the zero day.
        if (isBeforeZeroInstant(endDate)) {
            return Optional.absent();
        }

        return Optional.of(new IntegerInterval(getZeroInstantSafeTimestep(startDate), getTimestep(endDate)));
    }

    private Optional<IIntegerInterval> tryTransformInstant(long instant) {
        // For a single instant, a value before the zero day gives absent rather than a clamped
        // step.
        if (isBeforeZeroInstant(instant)) {
            return Optional.absent();
        }

        return Optional.of(new IntegerInterval(getTimestep(instant)));
    }

    @Override
    public long getInstant(int timestep) {
        // A negative step is rejected with IllegalArgumentException, so getInstant never returns
        // an instant before the zero day.
        Preconditions.checkArgument(timestep >= 0, "timestep must not be negative");
        DateTime date = zeroDateTime.plusDays(timestep);
        return date.getMillis();
    }

    @Override
    public int getTimestep(long instant) {
        // Days.daysBetween counts complete days, so 23:59 on the zero day is step 0. Instants too
        // far out for Joda make it throw ArithmeticException or IllegalFieldValueException, and
        // these results saturate at Integer.MAX_VALUE.
        Preconditions.checkArgument(instant >= zeroDateTime.getMillis(), "given instant is smaller zero instant");
        try {
            DateTime endDate = new DateTime(instant, DateTimeZone.UTC);
            Days daysBetween = Days.daysBetween(zeroDateTime, endDate);
            return daysBetween.getDays();
        } catch (ArithmeticException e) {
            return Integer.MAX_VALUE;
        } catch (IllegalFieldValueException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getZeroInstantSafeTimestep(long instant) {
        // Unlike getTimestep, an earlier instant is clamped to step 0 instead of throwing.
        if (instant < zeroDateTime.getMillis()) {
            return 0;
        }

        return getTimestep(instant);
    }

    @Override
    public int getDurationInDays(long longValue) {
        // getStandardDays divides the milliseconds by 86,400,000 and truncates, so 36 hours gives
        // 1.
        Duration duration = new Duration(longValue);
        return (int) duration.getStandardDays();
    }

    @Override
    public PlanningUnit getPlanningUnit() {
        return timeAmountTransformer.getPlanningUnit();
    }

    @Override
    public float getNormalizedWorkDemand(float value) {
        return timeAmountTransformer.getNormalizedWorkDemand(value);
    }

    //////////////////////////////
    // static creation
    //////////////////////////////
    public static TimeTransformer createFromPlan(SchedulingPlan plan) {
        LOGGER.debug("create instance from plan: %s", plan);
        // Reads the system clock; the package-level overload takes nowMs explicitly so the result
        // can be reproduced.
        TimeTransformer instance = createFromPlan(plan, System.currentTimeMillis());
        LOGGER.debug("created instance: %s", instance);
        return instance;
    }

    static TimeTransformer createFromPlan(SchedulingPlan plan, long nowMs) {
        Preconditions.checkNotNull(plan, "plan must not be null");

        // adapt time if replanning
        Optional<Long> replanningDate = plan.getDate();
        // A replanning date switches to separate logic in which no stream start may precede that
        // date.
        if (replanningDate.isPresent()) {
            return createReplanningTimeTransformer(plan, nowMs);
        }

        // calculate zero date
        long earliestStartInstant = getEarliestStreamStart(plan, nowMs);

        // Long.MAX_VALUE is the sentinel for "no stream had an open item", including a plan with
        // no streams.
        if (earliestStartInstant == Long.MAX_VALUE) {
            // no stream with open items: fall back to now
            earliestStartInstant = nowMs;
        }

        // get planning unit
        TimeAmountTransformer amountTransformer = TimeAmountTransformerFactory.create(plan.getPlanConfiguration());
        return new TimeTransformer(earliestStartInstant, amountTransformer);
    }

    private static long getEarliestStreamStart(SchedulingPlan plan, long nowMs) {
        // Starts at the sentinel so that the first qualifying stream always lowers it.
        long minStreamStart = Long.MAX_VALUE;

        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

        // add all stream starts
        for (SchedulingStream stream : plan.getStreams()) {
            // Streams without open items are skipped, so finished streams cannot pull the zero day
            // earlier.
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                LOGGER.debug("stream %s ignored because no assigned undone items", stream.getId());
                continue;
            }
            SchedulingRelease firstRelease = getFirstRelease(stream);
            // A missing fixed start counts as now, and a missing delta counts as 0. With no fixed
            // start and a delta of two days, the candidate is now plus two days.
            minStreamStart = Math.min(minStreamStart,
                    firstRelease.getFixedStartDate().or(Long.valueOf(nowMs))
                            + firstRelease.getDeltaStartDate().or(Long.valueOf(0)));
        }
        return minStreamStart;
    }

    private static SchedulingRelease getFirstRelease(SchedulingStream stream) {
        // Uses the first listed release; a stream with an empty list falls back to its later
        // release.
        if (!stream.getReleases().isEmpty()) {
            return stream.getReleases().get(0);
        } else {
            return stream.getLaterRelease();
        }
    }

    private static Set<String> getStreamsWithOpenItem(SchedulingPlan plan) {
        Set<String> streamIds = Sets.newHashSet();
        List<? extends SchedulingWorkItem> items = plan.getWorkItems();
        for (SchedulingWorkItem item : items) {
            Integer status = item.getStatus();
            // A work item's status must be non-null here, since equals is called on it; only OPEN
            // items mark their stream.
            if (status.equals(WorkItemStatus.OPEN)) {
                streamIds.add(item.getStreamId());
            }
        }
        return streamIds;
    }

    private static TimeTransformer createReplanningTimeTransformer(SchedulingPlan plan, long nowMs) {
        // This method is reached only after createFromPlan has seen the date present.
        long replanningDate = plan.getDate().get();

        long earliestStreamStart = getEarliestStreamStartWithReplanning(plan, replanningDate, nowMs);
        // The fallback is also floored at the replanning date, matching the per-stream rule below.
        if (earliestStreamStart == Long.MAX_VALUE) {
            // no stream with open items: fall back to now, but not before the replanning date
            earliestStreamStart = Math.max(nowMs, replanningDate);
        }

        SchedulingConfig planConfiguration = plan.getPlanConfiguration();
        TimeAmountTransformer amountTransformer = TimeAmountTransformerFactory.create(planConfiguration);
        return new TimeTransformer(earliestStreamStart, amountTransformer);
    }

    private static long getEarliestStreamStartWithReplanning(SchedulingPlan plan, long replanningDate, long nowMs) {
        long minStreamStart = Long.MAX_VALUE;
        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);
        for (SchedulingStream stream : plan.getStreams()) {
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                LOGGER.debug("stream %s ignored because no assigned undone items", stream.getId());
                continue;
            }
            // In this path a stream with no releases starts at the later of now and the replanning
            // date; its later release is not consulted.
            if (stream.getReleases().isEmpty()) {
                minStreamStart = Math.min(minStreamStart,
                        Math.max(nowMs,
                                replanningDate));
                continue;
            }

            SchedulingRelease firstRelease = stream.getReleases().get(0);
            Optional<Long> fixedStart = firstRelease.getFixedStartDate();
            // A fixed start plus delta is raised to the replanning date when earlier. A release
            // fixed before the replanning date therefore contributes the replanning date itself.
            if (fixedStart.isPresent()) {
                long calculatedStartInstant = fixedStart.get() + firstRelease.getDeltaStartDate().or(0L);
                minStreamStart = Math.min(minStreamStart,
                        Math.max(calculatedStartInstant,
                                replanningDate));
            } else {
                // A release without a fixed start floats from now plus its delta, again floored at
                // the replanning date.
                Optional<Long> delta = stream.getReleases().get(0).getDeltaStartDate();
                minStreamStart = Math.min(minStreamStart,
                        Math.max(nowMs + delta.or(Long.valueOf(0)),
                                replanningDate));
            }
        }
        // Still Long.MAX_VALUE when no stream had an open item; the caller replaces that.
        return minStreamStart;
    }

}
