package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

/**
 * Finds what an item fixed to a work slot breaks by being placed in that slot: it may start before
 * its earliest start, and it may start before the episode whose schedule takes it.
 */
class WarningDetector {

	/**
	 * @return a modifiable set of the warnings for the item
	 */
	Set<IScheduleWarning> getWarnings(IProcessingItem item, FixedSlotsAssignmentSolution solution,
			IEpisodeSchedule scheduleToIntegrate) {
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		IIntegerInterval interval = solution.getInterval(item.getId());

		if (interval.getStart() < item.getReleaseTime()) {
			warnings.add(new EarliestStartIgnoredWarning(item.getId()));
		}
		if (interval.getStart() < scheduleToIntegrate.getStart()) {
			warnings.add(new EpisodeStartShiftWarning(item.getId()));
		}
		return warnings;
	}
}
