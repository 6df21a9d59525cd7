/*
 * Checks whether a work item's required resource types can be met by at least one resource pool on
 * its own, unlike a check that merges all pools. When no single pool covers every required type,
 * the missing type ids are recorded per pool id. Under an unrestricted assignment, each ignored
 * team is added with all required type ids. For example, required {A, B} with pool P1 offering {A}
 * records P1 -> {B}; if another pool offered {A, B}, the result would be absent.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.assignment.UnrestrictedAssignment;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypePerTeamViolation;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Map;
import java.util.Set;

class StorySkillsViolationDetector implements IStorySkillsViolationDetector {

	@Override
	public Optional<IScheduleViolation> tryFindMissingTypeViolation(String workItemId, Set<IResourceType> specifiedResourceTypes,
			IAssignmentRestriction assignment, Set<ITeam> ignoredTeams) {

		Map<String, Set<String>> missingResourceTypeMap = Maps.newHashMap();

		for (IResourcePool pool : assignment.getResourcePools()) {
			Set<IResourceType> availableTypes = RmSchedulingUtils.getMergedResourceTypes(pool.getResources());

			Sets.SetView<IResourceType> missingTypes = Sets.difference(specifiedResourceTypes, availableTypes);
			if (missingTypes.isEmpty()) {
				// scheduling possible as soon as one pool has all required roles
				// so no violation
				return Optional.absent();
			}
			Set<String> skillIds = RmIdentifiableUtils.getIds(missingTypes);
			// Pools sharing an id overwrite each other's entry, and a team id below can overwrite
			// a pool's entry too.
			missingResourceTypeMap.put(pool.getId(), skillIds);
		}

		if (assignment instanceof UnrestrictedAssignment) {
			// consider even teams that are not set to the project
			Set<String> skillIds = RmIdentifiableUtils.getIds(specifiedResourceTypes);
			for (ITeam team : ignoredTeams) {
				missingResourceTypeMap.put(team.getId(), skillIds);
			}
		}

		// Reached only when no pool covered all types, including when there are no pools; the
		// violation can then carry an empty map.
		IScheduleViolation scheduleViolation = new MissingWorkTypePerTeamViolation(workItemId, missingResourceTypeMap);
		return Optional.of(scheduleViolation);

	}

}
