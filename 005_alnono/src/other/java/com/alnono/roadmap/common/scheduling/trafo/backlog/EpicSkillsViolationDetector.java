/*
 * Reports which required resource types no resource pool of an assignment can provide. The types
 * of all pools are pooled together, so a type counts as covered if any single pool has it. For
 * example, required {A, B} with pools offering {A} and {C} leaves {B} missing and yields a
 * violation. Empty requirements yield absent, and with no pools every required type is reported
 * missing.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypeViolation;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class EpicSkillsViolationDetector implements IEpicSkillsViolationDetector {

	@Override
	public Optional<IScheduleViolation> tryFindMissingSkillViolation(String workItemId, Set<IResourceType> specifiedResourceTypes,
			IAssignmentRestriction assignment) {
		// Works on a copy so removeAll does not modify the caller's set.
		Set<IResourceType> missingTypes = Sets.newHashSet(specifiedResourceTypes);
		for (IResourcePool pool : assignment.getResourcePools()) {
			Set<IWorkResource> resources = pool.getResources();
			Set<IResourceType> availableTypes = RmSchedulingUtils.getMergedResourceTypes(resources);

			missingTypes.removeAll(availableTypes);
		}

		if (!missingTypes.isEmpty()) {

			IScheduleViolation scheduleViolation = new MissingWorkTypeViolation(workItemId, missingTypes);
			return Optional.of(scheduleViolation);

		}
		return Optional.absent();
	}

}
