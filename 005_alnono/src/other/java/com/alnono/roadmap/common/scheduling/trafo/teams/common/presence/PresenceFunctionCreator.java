/*
 * Builds a boolean step function of present time steps from bounded presence intervals, then
 * clears the steps covered by absences. The function spans from the earliest presence start to the
 * latest presence end and defaults to false. Each presence is then set true and each filtered
 * absence set false, so absences override presences where they overlap. Only absences that pass
 * the filter against the instant of step 0 are applied.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.function.IBoundedStepFunction;
import com.alnono.util.function.IMutableBoundedStepFunction;
import com.alnono.util.function.MutableBoundedStepFunction;

import java.util.List;

/**
 * a utility class for resource presences that considers presence- and absence
 * intervals
 */
class PresenceFunctionCreator {

	private final ITimeTransformer timeTransformer;

	public PresenceFunctionCreator(ITimeTransformer timeTransformer) {
		super();
		this.timeTransformer = timeTransformer;
	}

	IBoundedStepFunction<Boolean> createPresenceFunction(List<IPresence> boundedPresenceIntervals, List<IAbsence> absenceIntervals) {

		List<IAbsence> filteredAbsenceIntervals = IntervalUtils.filterValidTimelyIntervals(absenceIntervals, timeTransformer.getInstant(0));

		// The start comes from IntervalUtils. The end is never below 0 because its helper starts
		// the maximum at 0.
		int start = IntervalUtils.getNullSafeEarliestStartTimeStep(boundedPresenceIntervals, timeTransformer);
		int end = getNullSafeLatestEndTimeStep(boundedPresenceIntervals);
		IMutableBoundedStepFunction<Boolean> function = MutableBoundedStepFunction.create(start, end, false);
		for (IPresence presenceInterval : boundedPresenceIntervals) {
			int presenceStart = IntervalUtils.getNullSafeStartTime(presenceInterval, timeTransformer);
			int presenceEnd = getEndTimeStep(presenceInterval);
			function.setIn(presenceStart, presenceEnd, true);
		}

		for (IAbsence absence : filteredAbsenceIntervals) {
			int absenceStart = IntervalUtils.getNullSafeStartTime(absence, timeTransformer);
			// The absence start goes through the shared helper, while its end is converted
			// directly from its date.
			int absenceEnd = timeTransformer.getTimestep(absence.getEndDate());
			function.setIn(absenceStart, absenceEnd, false);
		}

		return function;
	}
	
	private int getNullSafeLatestEndTimeStep(List<IPresence> presenceIntervals) {
		// Seeded at 0, so an empty list, or presence ends at -3 and -1, still give an end of 0.
		int latest = 0;
		for (IPresence presence : presenceIntervals) {
			int timeStep = getEndTimeStep(presence);
			latest = Math.max(latest, timeStep);
		}
		return latest;
	}

	private int getEndTimeStep(IPresence presenceInterval) {
		// The end date is read into a primitive long, so each bounded presence passed here must
		// carry an end date.
		long endDate = presenceInterval.getEndDate();
		return timeTransformer.getTimestep(endDate);
	}

}
