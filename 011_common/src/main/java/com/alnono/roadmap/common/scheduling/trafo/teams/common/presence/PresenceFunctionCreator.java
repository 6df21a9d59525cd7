package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.function.BoundDiscreteBooleanFunction;
import com.alnono.util.function.MutableBoundBooleanFunction;
import com.alnono.util.function.MutableBoundDiscreteBooleanFunction;

import java.util.List;

/**
 * Builds a step function, true meaning present, from bounded presence intervals only. Steps
 * outside every presence stay false.
 */
class PresenceFunctionCreator {

    private final ITimeTransformer timeTransformer;

    public PresenceFunctionCreator(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Creates a presence function for the given bounded presence intervals, with the given absence
     * intervals marked as not present.
     *
     * <p>
     * The given presence intervals must not intersect each other.
     * <br>
     *
     * @param boundedPresenceIntervals the list of presences used to construct an presence function.
     * @param absenceIntervals         the absence intervals for the resource.
     * @return a presence function represented as a {@link BoundDiscreteBooleanFunction}.
     */
    BoundDiscreteBooleanFunction createPresenceFunction(List<? extends SchedulingInterval> boundedPresenceIntervals, List<? extends SchedulingInterval> absenceIntervals) {

        List<SchedulingInterval> filteredAbsenceIntervals = IntervalUtils.filterValidTimelyIntervals(absenceIntervals, timeTransformer.getInstant(0));

        // The range covers the earliest presence start through the latest presence end.
        int start = IntervalUtils.getNullSafeEarliestStartTimeStep(boundedPresenceIntervals, timeTransformer);
        int end = getNullSafeLatestEndTimeStep(boundedPresenceIntervals);
        MutableBoundBooleanFunction function = MutableBoundBooleanFunction.create(start, end, false);

        for (SchedulingInterval presenceInterval : boundedPresenceIntervals) {
            int presenceStart = IntervalUtils.getNullSafeStartTime(presenceInterval, timeTransformer);
            int presenceEnd = getEndTimeStep(presenceInterval);
            function.setIn(presenceStart, presenceEnd, true);
        }

        // The absences are filtered before this loop, but their end steps are not clamped the way
        // AbsenceFunctionCreator clamps them.
        for (SchedulingInterval absence : filteredAbsenceIntervals) {
            // absences override the presences set above
            int absenceStart = IntervalUtils.getNullSafeStartTime(absence, timeTransformer);
            int absenceEnd = timeTransformer.getTimestep(absence.getEndDate());
            function.setIn(absenceStart, absenceEnd, false);
        }

        return function;
    }

    private int getNullSafeLatestEndTimeStep(List<? extends SchedulingInterval> presenceIntervals) {
        // Starting at 0 makes the range end never below step 0, even for an empty list.
        int latest = 0;

        for (SchedulingInterval presence : presenceIntervals) {
            int timeStep = getEndTimeStep(presence);
            latest = Math.max(latest, timeStep);
        }

        return latest;
    }

    /**
     * Unboxing the end date means every presence passed here must have one. A null end date throws
     * NullPointerException.
     */
    private int getEndTimeStep(SchedulingInterval presenceInterval) {
        long endDate = presenceInterval.getEndDate();
        return timeTransformer.getTimestep(endDate);
    }

}
