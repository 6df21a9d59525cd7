/*
 * Decides whether every resource type a story requires is available within at least one single
 * resource pool of its assignment restriction. If no pool covers them, it builds a
 * MissingWorkTypePerTeamViolation. The violation maps each pool id to the ids of the types that
 * pool lacks, and each relevant ignored team id to all required type ids.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypePerTeamViolation;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class StorySkillsViolationDetector implements IStorySkillsViolationDetector {

    @Override
    public Optional<IScheduleViolation> tryFindMissingTypeViolation(SchedulingWorkItem workItem, Set<IResourceType> specifiedResourceTypes, AssignmentRestriction assignment, Set<SchedulingTeam> ignoredTeams) {
        Map<String,Set<String>> missingResourceTypeMap = Maps.newHashMap();
        // The loop returns absent at the first pool whose merged types cover everything. The map
        // reaches the result only when every pool lacked something, and an empty pool list leads
        // straight to the violation.
        for(IResourcePool pool : assignment.getResourcePools()) {
            Set<IResourceType> availableTypes = RmSchedulingUtils.getMergedResourceTypes(pool.getResources());
            // This is a view of required minus available types; for example, required {A, B}
            // against a pool offering {A} leaves {B}, which is stored under that pool's id.
            Sets.SetView<IResourceType> missingTypes = Sets.difference(specifiedResourceTypes, availableTypes);
            if (missingTypes.isEmpty()){
                return Optional.absent(); // success! story could be scheduled
            } else {
                Set<String> skillIds = RmIdentifiableUtils.getIds(missingTypes);
                missingResourceTypeMap.put(pool.getId(), skillIds);
            }
        }
        Set<String> skillIds = RmIdentifiableUtils.getIds(specifiedResourceTypes);
        // Ignored teams are listed as missing every required type. If an ignored team id equals a
        // pool id, put replaces that pool's entry.
        Set<String> streamAvailableIgnoredTeams = getStreamRestictedIgnoredTeamIds(workItem, ignoredTeams);
        for(String id : streamAvailableIgnoredTeams) {
            missingResourceTypeMap.put(id, skillIds);
        }
        return Optional.of((IScheduleViolation) new MissingWorkTypePerTeamViolation(workItem.getId(), missingResourceTypeMap));
    }

    private Set<String> getStreamRestictedIgnoredTeamIds(SchedulingWorkItem workItem, Set<SchedulingTeam> ignoredTeams) {
        Set<String> ignoredTeamIds = RmIdentifiableUtils.getIds(ignoredTeams);
        Set<String> streamRestirctedTeams = workItem.getStreamTeamRestrictions();
        // An empty stream team restriction means every ignored team is reported. Otherwise only
        // ignored teams whose ids also appear in the restriction are reported, returned as a
        // Sets.intersection view.
        if (streamRestirctedTeams.isEmpty()) {
            return ignoredTeamIds;
        } else {
            return Sets.intersection(ignoredTeamIds, streamRestirctedTeams);
        }
    }
}
