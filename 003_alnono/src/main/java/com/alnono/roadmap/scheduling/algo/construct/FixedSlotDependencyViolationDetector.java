/*
 * Checks the items the fixed-slot solver placed against their direct prerequisites in the finished
 * episode schedules. The episode schedules are first flattened into one id-to-schedule map
 * covering activity sets and unstructured items. Then the solved interval start of each fixed item
 * is compared with the end of each of its prerequisites, and at most one IgnoredDependencyWarning
 * is produced per item.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Items fixed to a work slot are placed in their slot whatever their prerequisites do. Where a
 * prerequisite of such an item does not end before the item starts, the dependency is ignored, and
 * the item gets a warning saying so.
 */
class FixedSlotDependencyViolationDetector {

	Set<IScheduleWarning> getDependencyViolations(Set<IEpisodeSchedule> episodeSchedules, IRoadmapProblem problem,
			@Nullable FixedSlotsAssignmentSolution fixedSlotSolution) {
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		// Without a fixed-slot solution no item is fixed, so the empty set comes back.
		if (fixedSlotSolution == null) {
			return warnings;
		}

		Map<String, IItemSchedule> schedules = getItemSchedules(episodeSchedules);
		IDependencyDefinition dependencyDefinition = problem.getBacklog().getDependencyDefinition();
		for (IProcessingItem item : fixedSlotSolution.getProcessingItems()) {
			int start = fixedSlotSolution.getInterval(item.getId()).getStart();
			for (IProcessingItem prerequisite : dependencyDefinition.getDirectPrerequisites(item)) {
				IItemSchedule prerequisiteSchedule = schedules.get(prerequisite.getId());
				// A prerequisite absent from the map raises no warning. The test includes
				// equality: with the item starting at 10, a prerequisite ending at 10 gives a
				// warning, one ending at 9 does not.
				if (prerequisiteSchedule != null && prerequisiteSchedule.getEnd() >= start) {
					warnings.add(new IgnoredDependencyWarning(item));
					// One warning per item is enough, so the item's remaining prerequisites are
					// not checked.
					break;
				}
			}
		}
		return warnings;
	}

	private static Map<String, IItemSchedule> getItemSchedules(Set<IEpisodeSchedule> episodeSchedules) {
		Map<String, IItemSchedule> schedules = Maps.newHashMap();
		for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
			for (IItemSchedule schedule : episodeSchedule.getActivitySetSchedules()) {
				// When ids repeat across episodes or lists, the schedule put last wins.
				schedules.put(schedule.getId(), schedule);
			}
			for (IItemSchedule schedule : episodeSchedule.getUnstructuredItemSchedules()) {
				schedules.put(schedule.getId(), schedule);
			}
		}
		return schedules;
	}
}
