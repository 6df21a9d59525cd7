/*
 * Contract for detecting resource types that an assignment's pools cannot provide for a work item.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

interface IEpicSkillsViolationDetector {

	/**
	 * Returns a violation for workItemId when some specified type is uncovered, otherwise absent.
	 */
	Optional<IScheduleViolation> tryFindMissingSkillViolation(String workItemId,
			Set<IResourceType> specifiedResourceTypes, AssignmentRestriction assignment);

}
