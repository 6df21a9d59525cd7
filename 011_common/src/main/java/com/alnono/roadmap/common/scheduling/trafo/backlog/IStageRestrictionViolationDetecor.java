/*
 * Contract for checking a work item's demand against an assignment and a per-stage resource limit.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

interface IStageRestrictionViolationDetecor {

	/**
	 * Returns a violation for workItemId when the demand breaks the restriction, otherwise absent.
	 */
	Optional<IScheduleViolation> tryFindRestrictionViolation(String workItemId, IAggregatedWorkPackage demand,
			AssignmentRestriction assignment, int maxResourcesPerStage);

}
