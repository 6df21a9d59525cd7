/*
 * Checks whether the resource pools of an assignment together offer every resource type a work
 * item asks for, and reports the uncovered types as a violation.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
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
	public Optional<IScheduleViolation> tryFindMissingSkillViolation(String workItemId,
			Set<IResourceType> specifiedResourceTypes, AssignmentRestriction assignment) {
		// the skills of all pools together have to cover the required types
		Set<IResourceType> missingTypes = Sets.newHashSet(specifiedResourceTypes);
		// Types are removed pool by pool, so a type only has to be offered by one pool. Example:
		// needs {A, B}, pools offer {A} and {C}, so {B} stays missing.
		for (IResourcePool pool : assignment.getResourcePools()) {
			Set<IWorkResource> resources = pool.getResources();
			Set<IResourceType> availableTypes = RmSchedulingUtils.getMergedResourceTypes(resources);
			missingTypes.removeAll(availableTypes);
		}

		// if some skills are missing, we found a violation
		if (!missingTypes.isEmpty()) {
			// An empty set of specified types never yields a violation.
			return Optional.<IScheduleViolation> of(new MissingWorkTypeViolation(workItemId, missingTypes));
		}

		return Optional.absent();
	}

}
