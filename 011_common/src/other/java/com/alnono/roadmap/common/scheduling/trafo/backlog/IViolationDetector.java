/*
 * Contract for deciding whether a work item can be scheduled, given its aggregated demand, its
 * optional assignment and the teams.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

interface IViolationDetector {
	/**
	 * Returns a violation when the item cannot be scheduled, otherwise absent; the assignment may
	 * be absent and must then be handled here, since a present result keeps the item out of the
	 * backlog.
	 */
	Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage superWorkPackage, IWorkItem workItem,
			Optional<IAssignmentRestriction> assignment, TeamsTransformationResult teamTransformationResult,
			int maxResourcesPerStage);
}
