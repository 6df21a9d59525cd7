/*
 * Builds a boolean step function that marks the time steps where one resource is absent. Absences
 * are first filtered against the instant of step 0. With an open-ended presence, the function
 * spans step 0 to the later of the latest absence end and the step before the open presence
 * begins. In that case it starts all true, sets the bounded presences false, then sets absences
 * back to true, so absences override presences. Without an open presence, it spans only the
 * absences, starts false and marks each absence true. Either path returns null when there is
 * nothing to span.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.function.IBoundedStepFunction;
import com.alnono.util.function.IMutableBoundedStepFunction;
import com.alnono.util.function.MutableBoundedStepFunction;

import java.util.List;

public class AbsenceFunctionCreator {

	private final ITimeTransformer timeTransformer;

	public AbsenceFunctionCreator(ITimeTransformer timeTransformer) {
		super();
		this.timeTransformer = timeTransformer;
	}

	public IBoundedStepFunction<Boolean> createAbsenceFunction(List<IAbsence> absences, List<IPresence> filteredPresences, Optional<IPresence> maxOpenPresenceFunction) {

		 // The instant of step 0 is the reference for filtering. What counts as valid is decided
		 // in IntervalUtils.
		 List<IAbsence> filteredAbsenceIntervals = IntervalUtils.filterValidTimelyIntervals(absences, timeTransformer.getInstant(0));

		if (maxOpenPresenceFunction.isPresent()) {
			 return createAbsenceWithOpenPresence(filteredAbsenceIntervals, filteredPresences, maxOpenPresenceFunction.get());
		} else {
			if(filteredAbsenceIntervals.isEmpty()) {
				// With no absences and no open presence, the method returns null rather than an
				// empty function, so callers must handle null.
				return null;
			}
			// Both bounds come from the clamped per-absence steps, so a start before the instant
			// of step 0 becomes 0.
			int functionStart = getNullSafeEarliestStartTimeStepNotEmptyAbsences(filteredAbsenceIntervals);
			int functionEnd = getNullSafeLatestEndTimeStepNotEmptyAbsences(filteredAbsenceIntervals);
			IMutableBoundedStepFunction<Boolean> function = MutableBoundedStepFunction.create(functionStart, functionEnd, false);
			for (IAbsence absenceInterval : filteredAbsenceIntervals) {
				int absenceStart = getSafeStartTimeStep(absenceInterval);
				int absenceEnd = getSafeEndTimeStep(absenceInterval);
				function.setIn(absenceStart, absenceEnd, true);
			}

			return function;
		}
	}

	private IBoundedStepFunction<Boolean> createAbsenceWithOpenPresence(List<IAbsence> filteredAbsenceIntervals, List<IPresence> filteredPresences, IPresence unboundedPresence) {

		// For example, an open presence from step 30 and absences ending at step 12 give max(12,
		// 29) = 29.
		int functionEnd = getNullSafeLatestEndTimeStep(filteredAbsenceIntervals, unboundedPresence);
		// This is negative when there are no absences and the open presence starts at or before
		// step 0. No step then lies before the open presence, and null is returned.
		if(functionEnd < 0) {
			return null;
		}
		
		// Every step up to the open presence starts as absent. Bounded presences then clear it,
		// and absences are applied after them so they win where they overlap.
		IMutableBoundedStepFunction<Boolean> function = MutableBoundedStepFunction.create(0, functionEnd, true);

		for (IPresence presence : filteredPresences) {
			int presenceStart = IntervalUtils.getNullSafeStartTime(presence, timeTransformer);
			// An open end, or an end later than the function end, is capped at functionEnd.
			int presenceEnd = getNullSafeEnd(presence, functionEnd);
			function.setIn(presenceStart, presenceEnd, false);
		}
		for (IAbsence absenceInterval : filteredAbsenceIntervals) {
			int absenceStart = getSafeStartTimeStep(absenceInterval);
			int absenceEnd = getSafeEndTimeStep(absenceInterval);
			function.setIn(absenceStart, absenceEnd, true);
		}

		return function;
	}

	private int getNullSafeEnd(IPresence presence, int functionEnd) {
		Long endDate = presence.getEndDate();
		if(endDate == null) {
			return functionEnd;
		}
		int endDateTimeStep = timeTransformer.getTimestep(endDate);
		return Math.min(endDateTimeStep, functionEnd);
	}

	private int getSafeStartTimeStep(IAbsence interval) {
		long startMs = interval.getStartDate();

		// safety
		if (timeTransformer.getInstant(0) > startMs) {
			// An absence that starts before the instant of step 0 is clamped to step 0.
			return 0;
		}
		int start = timeTransformer.getTimestep(startMs);
		return start;
	}

	private int getSafeEndTimeStep(IAbsence interval) {
		long endMs = interval.getEndDate();

		// safety
		if (timeTransformer.getInstant(0) > endMs) {
			// An end before the instant of step 0 is also clamped to step 0.
			return 0;
		}
		int start = timeTransformer.getTimestep(endMs);
		return start;
	}

	private int getNullSafeLatestEndTimeStep(List<IAbsence> absenceIntervals, IPresence maxOpenPresenceFunction) {
		if (absenceIntervals.isEmpty()) {
			return IntervalUtils.getNullSafeStartTime(maxOpenPresenceFunction, timeTransformer) - 1;
		}

		// Seeded with -1, so the loop's maximum replaces it as soon as any absence end is at least
		// 0.
		int latestEnd = -1;
		for (IAbsence interval : absenceIntervals) {
			latestEnd = Math.max(latestEnd, getSafeEndTimeStep(interval));
		}
		// The step before the open presence is also a candidate for the end.
		latestEnd = Math.max(latestEnd, IntervalUtils.getNullSafeStartTime(maxOpenPresenceFunction, timeTransformer) - 1);
		return latestEnd;
	}

	private int getNullSafeLatestEndTimeStepNotEmptyAbsences(List<IAbsence> intervals) {
		int latestEnd = -1;
		for (IAbsence interval : intervals) {
			latestEnd = Math.max(latestEnd, getSafeEndTimeStep(interval));
		}
		return latestEnd;
	}

	private int getNullSafeEarliestStartTimeStepNotEmptyAbsences(List<IAbsence> intervals) {
		// MAX_VALUE is only a seed. Both callers pass a non-empty list, so a real start replaces
		// it.
		int earliestStart = Integer.MAX_VALUE;
		for (IAbsence interval : intervals) {
			earliestStart = Math.min(earliestStart, getSafeStartTimeStep(interval));
		}
		return earliestStart;
	}
}
