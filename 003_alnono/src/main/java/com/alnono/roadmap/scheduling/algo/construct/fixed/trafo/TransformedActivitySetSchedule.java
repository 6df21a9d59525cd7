/*
 * Builds the final activity-set schedule for one activity set from the fixed-slot solution. Each
 * prioritized activity gets an ActivitySchedule whose group assignment is made of the solution's
 * work assignments for that activity's processing stage inside the item's work slot. Every
 * activity starts at that slot's start. Warnings come from the WarningDetector for the target
 * schedule, together with those the solution recorded for the item.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.solution.ActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.ActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import java.util.Set;

class TransformedActivitySetSchedule {

	private static final WarningDetector WARNING_DETECTOR = new WarningDetector();

	static IActivitySetSchedule create(IActivitySet item, FixedSlotsAssignmentSolution solution, IEpisodeSchedule scheduleToIntegrate) {

		Set<IActivitySchedule> activitySchedules = Sets.newHashSet();
		for (IActivity activity : item.getPriorizedActivities()) {
			TransformedGroupAssignment groupAssignment = TransformedGroupAssignment.create(
					solution.getWorkAssignmentsForStage(item.getId(), activity.getProcessingStage().getId()),
					solution.getWorkSlot(item.getId()), scheduleToIntegrate.getEpisode());

			activitySchedules.add(new ActivitySchedule(activity, groupAssignment, solution.getWorkSlot(item.getId()).getStart()));
		}

		// The set returned by getWarnings is extended with addAll, so it must be modifiable.
		Set<IScheduleWarning> warnings = WARNING_DETECTOR.getWarnings(item, solution, scheduleToIntegrate);
		warnings.addAll(solution.getWarningsForItem(item.getId()));
		// The whole set is also placed at the work slot's start and tied to the resource group the
		// solution chose for the item.
		return ActivitySetSchedule.createSchedule(item, solution.getResourceGroup(item.getId()), activitySchedules, warnings, solution
				.getWorkSlot(item.getId()).getStart());
	}

}
