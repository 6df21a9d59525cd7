/*
 * Builds a boolean function over time steps that marks where a resource is absent, converting
 * interval bounds in milliseconds to steps through the shared time transformer. The entry point
 * filters absences against the step-0 instant and then takes one of two paths. With an open-ended
 * presence, it starts from true over steps 0 to an end and clears each presence range. Otherwise
 * it starts from false over the span of the absences alone. In both paths absences are set to true
 * last, so they win over presences, and bounds before step 0 are clamped to step 0.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.function.BoundDiscreteBooleanFunction;
import com.alnono.util.function.MutableBoundBooleanFunction;
import com.alnono.util.function.MutableBoundDiscreteBooleanFunction;

import java.util.List;

class AbsenceFunctionCreator {

    /**
     * Converts between milliseconds and time steps; its step-0 instant is the reference for both
     * filtering and clamping.
     */
    private final ITimeTransformer timeTransformer;

    public AbsenceFunctionCreator(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Creates an absence function for the given absence intervals. Only absence intervals that are valid
     * relative to the first time step are considered.
     *
     * <p>
     * The given presence intervals must not intersect each other.
     *
     * @param absences               the list of absences used to construct an absence function.
     * @param filteredPresences      the presence intervals for the resource.
     * @param maxOpenPresenceFunction an optional presence function that reaches from some point in history into the
     *                               future.
     * @return an absence function represented as a {@link BoundDiscreteBooleanFunction}, or null if there is
     *         nothing to represent.
     */
    BoundDiscreteBooleanFunction createAbsenceFunction(List<? extends SchedulingInterval> absences, List<? extends SchedulingInterval> filteredPresences, Optional<? extends SchedulingInterval> maxOpenPresenceFunction) {

        // The filter is given the step-0 instant, so kept absences are judged relative to the
        // first time step.
        List<SchedulingInterval> filteredAbsenceIntervals = IntervalUtils.filterValidTimelyIntervals(absences, timeTransformer.getInstant(0));

        if (maxOpenPresenceFunction.isPresent()) {
            return createAbsenceWithOpenPresence(filteredAbsenceIntervals, filteredPresences, maxOpenPresenceFunction.get());
        } else {
            // With no open presence and no absences left, null tells the caller there is nothing
            // to represent.
            if (filteredAbsenceIntervals.isEmpty()) {
                return null;
            }

            // The function spans only from the earliest absence start to the latest absence end;
            // e.g. absences at steps 3-5 and 8-10 give bounds 3 and 10, with steps 6-7 left false.
            int functionStart = getNullSafeEarliestStartTimeStepNotEmptyAbsences(filteredAbsenceIntervals);
            int functionEnd = getNullSafeLatestEndTimeStepNotEmptyAbsences(filteredAbsenceIntervals);
            MutableBoundBooleanFunction function = MutableBoundBooleanFunction.create(functionStart, functionEnd, false);

            for (SchedulingInterval absenceInterval : filteredAbsenceIntervals) {
                int absenceStart = getSafeStartTimeStep(absenceInterval);
                int absenceEnd = getSafeEndTimeStep(absenceInterval);
                // Overlapping absences just set the same steps to true again, so duplicates do no
                // harm.
                function.setIn(absenceStart, absenceEnd, true);
            }

            return function;
        }
    }

    /**
     * Assumes absence everywhere from step 0 to the computed end, then clears presence ranges.
     * Absences are re-marked afterwards so an absence inside a presence still counts.
     */
    private MutableBoundDiscreteBooleanFunction createAbsenceWithOpenPresence(List<? extends SchedulingInterval> filteredAbsenceIntervals, List<? extends SchedulingInterval> filteredPresences, SchedulingInterval unboundedPresence) {
        int functionEnd = getNullSafeLatestEndTimeStep(filteredAbsenceIntervals, unboundedPresence);
        // A negative end arises, e.g., with no absences and an open presence starting at step 0 (0
        // - 1 = -1): nothing lies before the presence, so null is returned.
        if(functionEnd < 0)
            return null;
        MutableBoundBooleanFunction function = MutableBoundBooleanFunction.create(0, functionEnd, true);

        for (SchedulingInterval presence : filteredPresences) {
            int presenceStart = IntervalUtils.getNullSafeStartTime(presence, timeTransformer);
            // Presence ends are capped at functionEnd, so no presence writes past the function's
            // bound.
            int presenceEnd = getNullSafeEnd(presence, functionEnd);
            function.setIn(presenceStart, presenceEnd, false);
        }

        for (SchedulingInterval absenceInterval : filteredAbsenceIntervals) {
            int absenceStart = getSafeStartTimeStep(absenceInterval);
            int absenceEnd = getSafeEndTimeStep(absenceInterval);
            function.setIn(absenceStart, absenceEnd, true);
        }
        return function;
    }

    /**
     * A null end date means the presence is open and maps to functionEnd; otherwise the end step
     * is capped at functionEnd, e.g. end step 20 with functionEnd 9 gives 9.
     */
    private int getNullSafeEnd(SchedulingInterval presence, int functionEnd) {
        Long endDate = presence.getEndDate();

        if(endDate == null)
            return functionEnd;

        int endDateTimeStep = timeTransformer.getTimestep(endDate);
        return Math.min(endDateTimeStep, functionEnd);
    }

    /**
     * Starts before the step-0 instant are clamped to step 0 instead of converted, so an absence
     * that began earlier starts at step 0.
     */
    private int getSafeStartTimeStep(SchedulingInterval interval) {
        long startMs = interval.getStartDate();
        if(timeTransformer.getInstant(0) > startMs) {
            return 0;
        } else {
            return timeTransformer.getTimestep(startMs);
        }
    }

    /**
     * Ends before the step-0 instant map to step 0 in the same way as starts.
     */
    private int getSafeEndTimeStep(SchedulingInterval interval) {
        long endMs = interval.getEndDate();
        if(timeTransformer.getInstant(0) > endMs) {
            return 0;
        } else {
            return timeTransformer.getTimestep(endMs);
        }
    }

    /**
     * Takes the later of the latest absence end and the step just before the open presence begins,
     * so the stretch before that presence counts as absence. Example: an open presence from step
     * 10 and an absence ending at step 4 give max(4, 9) = 9.
     */
    private int getNullSafeLatestEndTimeStep(List<? extends SchedulingInterval> absenceIntervals, SchedulingInterval maxOpenPresenceFunction) {
        if(absenceIntervals.isEmpty())
            return IntervalUtils.getNullSafeStartTime(maxOpenPresenceFunction, timeTransformer) - 1;

        int latestEnd = -1;
        for (SchedulingInterval interval : absenceIntervals) {
            latestEnd = Math.max(latestEnd, getSafeEndTimeStep(interval));
        }
        latestEnd = Math.max(latestEnd, IntervalUtils.getNullSafeStartTime(maxOpenPresenceFunction, timeTransformer) - 1);
        return latestEnd;
    }

    /**
     * Callers pass a non-empty list; the -1 seed is replaced by the first clamped end, which is
     * never below 0.
     */
    private int getNullSafeLatestEndTimeStepNotEmptyAbsences(List<? extends SchedulingInterval> intervals) {
        int latestEnd = -1;
        for (SchedulingInterval interval : intervals) {
            latestEnd = Math.max(latestEnd, getSafeEndTimeStep(interval));
        }
        return latestEnd;
    }

    private int getNullSafeEarliestStartTimeStepNotEmptyAbsences(List<? extends SchedulingInterval> intervals) {
        // The Integer.MAX_VALUE seed is replaced by the first interval, which is why callers only
        // pass a non-empty list.
        int earliestStart = Integer.MAX_VALUE;
        for (SchedulingInterval interval : intervals) {
            earliestStart = Math.min(earliestStart, getSafeStartTimeStep(interval));
        }
        return earliestStart;
    }
}
