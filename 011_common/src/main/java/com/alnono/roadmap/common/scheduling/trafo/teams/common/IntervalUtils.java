package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;

import java.util.List;

/**
 * Helpers for presence, absence and availability intervals. An interval without an end date is
 * open to the right; a missing start counts as the zero instant.
 */
public final class IntervalUtils {

    private IntervalUtils() {
    }

    /**
     * The intervals that do not end before they start and do not end before the zero instant, in
     * their order.
     */
    public static <T extends SchedulingInterval> List<T> filterValidTimelyIntervals(List<? extends T> intervals, long zeroInstant) {
        List<T> retVal = Lists.newArrayList();
        for (T interval : intervals) {
            Long start = interval.getStartDate();
            Long end = interval.getEndDate();
            if (start != null && end != null && start > end) {
                continue;
            }
            if (end != null && end < zeroInstant) {
                continue;
            }
            retVal.add(interval);
        }
        return retVal;
    }

    /**
     * Of the intervals open to the right, the one that starts first.
     */
    public static <T extends SchedulingInterval> Optional<T> getMaxOpenInterval(List<? extends T> intervals) {
        T retVal = null;
        for (T interval : intervals) {
            if (interval.getEndDate() == null && (retVal == null || startOf(interval) < startOf(retVal))) {
                retVal = interval;
            }
        }
        return Optional.fromNullable(retVal);
    }

    /**
     * The first interval in the list that is open to the right.
     */
    public static <T extends SchedulingInterval> Optional<T> getFirstRightOpenInterval(List<? extends T> intervals) {
        for (T interval : intervals) {
            if (interval.getEndDate() == null) {
                return Optional.of(interval);
            }
        }
        return Optional.absent();
    }

    /**
     * The start time step of the first interval open to the right.
     */
    public static Optional<Integer> getHighestPrioOpenIntervalStart(List<? extends SchedulingInterval> intervals, ITimeTransformer timeTransformer) {
        Optional<? extends SchedulingInterval> openInterval = getFirstRightOpenInterval(intervals);
        if (!openInterval.isPresent()) {
            return Optional.absent();
        }
        return Optional.of(getNullSafeStartTime(openInterval.get(), timeTransformer));
    }

    /**
     * The latest end time step of the intervals that have an end.
     */
    public static Optional<Integer> getMaxClosedIntervalEnd(List<? extends SchedulingInterval> intervals, ITimeTransformer timeTransformer) {
        Integer retVal = null;
        for (SchedulingInterval interval : intervals) {
            if (interval.getEndDate() != null) {
                int end = timeTransformer.getZeroInstantSafeTimestep(interval.getEndDate());
                retVal = retVal == null ? end : Math.max(retVal, end);
            }
        }
        return Optional.fromNullable(retVal);
    }

    /**
     * The earliest start time step of the intervals; 0 for none.
     */
    public static int getNullSafeEarliestStartTimeStep(List<? extends SchedulingInterval> intervals, ITimeTransformer timeTransformer) {
        if (intervals.isEmpty()) {
            return 0;
        }
        int retVal = Integer.MAX_VALUE;
        for (SchedulingInterval interval : intervals) {
            retVal = Math.min(retVal, getNullSafeStartTime(interval, timeTransformer));
        }
        return retVal;
    }

    /**
     * The start time step of the interval; 0 when it has no start or starts before the zero
     * instant.
     */
    public static int getNullSafeStartTime(SchedulingInterval interval, ITimeTransformer timeTransformer) {
        Long start = interval.getStartDate();
        if (start == null || timeTransformer.isBeforeZeroInstant(start)) {
            return 0;
        }
        return timeTransformer.getTimestep(start);
    }

    private static long startOf(SchedulingInterval interval) {
        return interval.getStartDate() == null ? Long.MIN_VALUE : interval.getStartDate();
    }
}
