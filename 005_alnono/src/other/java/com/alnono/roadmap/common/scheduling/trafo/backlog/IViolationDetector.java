/*
 * Checks whether an item's aggregated work demand can be met under its optional assignment
 * restriction, and reports a schedule violation if it cannot.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

interface IViolationDetector {

	/**
	 * An absent assignment always yields a violation; maxResourcesPerStage caps the resources per
	 * stage for non-epic items only.
	 */
	Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage workDemand, IWorkItem workItem,
			Optional<IAssignmentRestriction> assignment, ITeamTransformationResult teamTransformation,
			int maxResourcesPerStage);

}
