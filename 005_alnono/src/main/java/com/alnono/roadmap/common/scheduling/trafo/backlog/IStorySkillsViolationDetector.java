/*
 * Declares the check that decides whether a scheduling work item's required resource types can be
 * staffed under an assignment restriction, giving back an optional schedule violation; a set of
 * teams to leave out is passed along.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

interface IStorySkillsViolationDetector {

	Optional<IScheduleViolation> tryFindMissingTypeViolation(SchedulingWorkItem workItem, Set<IResourceType> specifiedResourceTypes,
			AssignmentRestriction assignment, Set<SchedulingTeam> ignoredTeams);

}
