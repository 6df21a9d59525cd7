package com.alnono.roadmap.common.scheduling.common;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
/**
 * This class takes care of all time transformations of a scheduling run between instants (plan or calendar dates and
 * times), timesteps (used for internal optimization timesteps) and durations in days. Each instance is temporally
 * stable, i.e. the time transformations keep returning the same timesteps across multiple calendar days.
 */
public class TimeTransformer implements ITimeTransformer {

    final static Double DEFAULT_AVAILABILITY = 40.0;

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeTransformer.class);

    // THE ZERO INSTANT IS USED AS THE LOWER TIME BOUND. ALL INSTANTS WILL BE TRANSFORMED INTO TIMESTEPS
    // AFTER THIS TIMESTEP.
    private final DateTime zeroDateTime;

    private final String planningUnit;

    /**
     * Constructor. This will replace the given instant by a midnight instant with respect to UTC!
     * 
     * @param zeroDayInstant
     *            An instant on the day that becomes the zero instant.
     * @param planningUnit
     *            The planning unit of the plan.
     */
    TimeTransformer(long zeroDayInstant, String planningUnit) {
        // Truncating to midnight UTC gives every instant on the same UTC day the same zero
        // instant, so timesteps stay stable across runs on that day. For example, 14:30 UTC
        // becomes 00:00 UTC of the same date.
        long zeroInstant = new DateTime(zeroDayInstant, DateTimeZone.UTC).withMillisOfDay(0).getMillis();
        this.zeroDateTime = new DateTime(zeroInstant, DateTimeZone.UTC);
        this.planningUnit = planningUnit;
    }

    /**
     * Utility method which will take a double value in "estimate" units (possibly either hours or days), and turn it
     * into the transformed considered time scale. If the planning unit is "days", the value is divided by 8; otherwise
     * it is returned unchanged.
     * 
     * @param estimate
     *            The estimate value in either days or hours.
     * @return The transformed value.
     */
    @Override
    public double getFromTimeAmountInHours(double estimate) {
        if ("days".equals(
                this.planningUnit)) {
            // In "days" mode an estimate of 16 becomes 2.0. Any other unit, including null, passes
            // the value through unchanged.
            return estimate / 8d; // 8 = expected hours of work per day
        } else {
            return estimate;
        }
    }

    /**
     * Checks if an instant is smaller than the zero instant.
     * 
     * @param instant
     *            The instant in question.
     * @return true, if the given instant is smaller than the zero instant.
     */
    @Override
    public boolean isBeforeZeroInstant(long instant) {
        return instant < this.zeroDateTime.getMillis();
    }

    /**
     * Turns a timestep into an instant with respect to DateTimeZone.UTC.
     * 
     * @param timestep
     *            Timestep, must not be negative.
     * @return The instant.
     */
    @Override
    public long getInstant(int timestep) {
        Preconditions.checkArgument(timestep >= 0, "timestep must not be negative");
        // One timestep is one UTC calendar day, so timestep 3 is midnight UTC three days after the
        // zero instant. UTC has no daylight saving shifts, so every step is 24 hours.
        DateTime date = this.zeroDateTime.plusDays(timestep);
        return date.getMillis();
    }

    /**
     * Turns an instant into a timestep. Will return Integer.MAX_VALUE if the number of days is too large.
     * 
     * @param instant
     *            Instant, must not be smaller than the zero instant.
     * @return The timestep.
     */
    @Override
    public int getTimestep(long instant) {
        Preconditions.checkArgument(instant >= this.zeroDateTime.getMillis(), "given instant is smaller zero instant");
        DateTime endDate = new DateTime(instant, DateTimeZone.UTC);
        Days daysBetween;
        try {
            // Days.daysBetween counts only whole days, so 23:59 on the zero day is still timestep
            // 0. A day count too large for an int surfaces as ArithmeticException and becomes
            // Integer.MAX_VALUE.
            daysBetween = Days.daysBetween(this.zeroDateTime, endDate);
        } catch (ArithmeticException e) {
            return Integer.MAX_VALUE;
        }
        return daysBetween.getDays();
    }

    /**
     * Gets a timestep the same way as getTimestep, but will not fail for instants before the zero instant.
     * 
     * @param instant
     *            The instant in question.
     * @return The timestep. If the instant is smaller than the zero instant, zero will be used.
     */
    @Override
    public int getZeroInstantSafeTimestep(long instant) {
        // Clamping earlier instants to 0 avoids the argument check in getTimestep.
        if (instant < this.zeroDateTime.getMillis()) {
            return 0;
        }
        return this.getTimestep(instant);
    }

    /**
     * Turns a duration (instant difference) into a duration in days.
     * 
     * @param longValue
     *            The duration.
     * @return The duration in days.
     */
    @Override
    public int getDurationInDays(long longValue) {
        Duration duration = new Duration(longValue);
        // getStandardDays truncates toward zero on 24-hour days: 36 hours gives 1, and -36 hours
        // gives -1.
        return (int) duration.getStandardDays();
    }

    /**
     * Returns the planning unit.
     * 
     * @return The units of the planning.
     */
    @Override
    public String getPlanningUnit() {
        return this.planningUnit;
    }

    /**
     * Creates the time transformer for a plan. The current system date will be used to set the current "today" for the
     * plan. Only streams with open items are considered.
     * 
     * @param plan
     *            the plan to create the transformer for.
     * @return the time transformer.
     */
    public static TimeTransformer createFromPlan(IPlan plan) {
        LOGGER.debug("create instance from plan: {}", plan);

        // The clock is read once here, so every stream without a fixed start is measured against
        // the same instant.
        TimeTransformer instance = createFromPlan(plan, System.currentTimeMillis());

        LOGGER.debug("created instance: {}", instance);

        return instance;
    }

    /**
     * Creates the time transformer for a plan. Only streams with open items are considered.
     * 
     * @param plan
     *            the plan to create the transformer for.
     * @param nowMs
     *            the current timestamp, used for streams without a fixed start date.
     * @return the time transformer.
     */
    static TimeTransformer createFromPlan(IPlan plan, long nowMs) {
        Preconditions.checkNotNull(plan, "plan must not be null");

        // initialize planning unit
        String planningUnit = plan.getPlanConfiguration().getPlanningUnit();

        Optional<Long> replanningDate = plan.getDate();

        // A present plan date switches to the replanning rules, under which no stream may start
        // before that date.
        if (replanningDate.isPresent()) {
            return createReplanningTimeTransformer(plan, nowMs);
        } else {
            long earliestStartInstant = getEarliestStreamStart(plan, nowMs);
            return new TimeTransformer(earliestStartInstant, planningUnit);
        }
    }

    private static long getEarliestStreamStart(IPlan plan, long nowMs) {
        // If no stream has an open item, the result stays Long.MAX_VALUE and the constructor
        // receives it.
        long minStreamStart = Long.MAX_VALUE;
        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

        for (IStream stream : plan.getStreams()) {
            // Only streams with at least one OPEN item count. A fully done stream can never pull
            // the zero instant earlier.
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                // this is a completed stream - ignore
                LOGGER.debug("stream {} ignored because no assigned undone items", stream.getTitle());
                continue;
            }

            if (stream.getReleases().isEmpty()) {
                minStreamStart = Math.min(minStreamStart, nowMs); // streams without releases start now
            } else {
                // Only the first release is read. Its start is the fixed start, or nowMs if there
                // is none, plus the delta (0 if absent). A fixed start on day 10 with a 2-day
                // delta gives day 12.
                long startDate =
                    stream.getReleases().get(0).getFixedStartDate().or(nowMs);
                Optional<Long> delta = stream.getReleases().get(0).getDeltaStartDate();

                minStreamStart = Math
                    .min(startDate + delta.or(0L), minStreamStart);
            }
        }
        return minStreamStart;
    }

    /**
     * Collects the stream ids of OPEN items only. Items with any other status are skipped, and
     * repeated ids collapse into one entry.
     */
    private static Set<String> getStreamsWithOpenItem(IPlan plan) {
        Set<String> streamIds = Sets.newHashSet();
        List<IWorkItem> items = plan.getWorkItems();
        for (IWorkItem item : items) {
            if (item.getStatus() != WorkItemStatus.OPEN) {
                continue;
            }
            streamIds.add(item.getStreamId());
        }
        return streamIds;
    }

    private static TimeTransformer createReplanningTimeTransformer(IPlan plan, long nowMs) {
        long replanningDate = plan.getDate().get();
        long earliestStreamStart = getEarliestStreamStartWithReplanning(plan, replanningDate, nowMs);
        // no stream with open items: fall back to now, but not before the replanning date
        if (earliestStreamStart == Long.MAX_VALUE) {
            earliestStreamStart = Math.max(nowMs, replanningDate);
        }
        return new TimeTransformer(earliestStreamStart, plan.getPlanConfiguration().getPlanningUnit());
    }

    /**
     * Same selection as getEarliestStreamStart, except that every candidate start is raised to at
     * least the replanning date. The result is therefore never before that date unless no stream
     * has an open item.
     */
    private static long getEarliestStreamStartWithReplanning(IPlan plan, long replanningDate, long nowMs) {
        long minStreamStart = Long.MAX_VALUE;
        Set<String> streamIdsWithOpenItem = getStreamsWithOpenItem(plan);

        for (IStream stream : plan.getStreams()) {
            if (!streamIdsWithOpenItem.contains(stream.getId())) {
                // this is a completed stream - ignore
                LOGGER.debug("stream {} ignored because no assigned undone items", stream.getTitle());
                continue;
            }

            if (stream.getReleases().isEmpty()) {
                // A stream without releases starts at the later of now and the replanning date.
                minStreamStart = Math.min(minStreamStart, Math.max(nowMs, replanningDate));
            } else {
                IRelease firstRelease = stream.getReleases().get(0);
                Optional<Long> fixedStart = firstRelease.getFixedStartDate();
                if (fixedStart.isPresent()) {
                    long calculatedStartInstant = fixedStart.get() + firstRelease.getDeltaStartDate().or(0L);
                    // The delta is added to the fixed start before clamping. A fixed start plus
                    // delta that lands 5 days before the replanning date yields the replanning
                    // date.
                    minStreamStart = Math.min(minStreamStart, Math.max(calculatedStartInstant, replanningDate));
                } else {
                    Optional<Long> delta = stream.getReleases().get(0).getDeltaStartDate();

                    // without a fixed start date, nowMs is used as the start of the first release
                    minStreamStart =
                        Math.min(minStreamStart, Math.max(nowMs + delta.or(0L), replanningDate));
                }
            }
        }
        return minStreamStart;
    }

}
