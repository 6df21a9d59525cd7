package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.utils.IdentifiableUtils;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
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

    /**
     * Succeeds as soon as one pool's merged resource types contain every specified type. Otherwise
     * each pool id maps to the ids of the types it lacks.
     */
    @Override
    public Optional<IScheduleViolation> tryFindMissingTypeViolation(IWorkItem workItem, Set<IResourceType> specifiedResourceTypes, IAssignmentRestriction assignment, Set<ITeam> ignoredTeams) {
        Map<String,Set<String>> missingResourceTypeMap = Maps.newHashMap();
        for(IResourcePool pool : assignment.getResourcePools()) {
            Set<IResourceType> availableTypes = RmSchedulingUtils.getMergedResourceTypes(pool.getResources());
            Sets.SetView<IResourceType> missingTypes = Sets.difference(specifiedResourceTypes, availableTypes);
            if (missingTypes.isEmpty()){
                return Optional.absent(); // success! story could be scheduled
            } else {
                Set<String> skillIds = RmIdentifiableUtils.getIds(missingTypes);
                missingResourceTypeMap.put(pool.getId(), skillIds);
            }
        }
        // Each ignored team that the stream allows is recorded as missing every specified type.
        // This replaces any pool entry with the same id.
        Set<String> skillIds = RmIdentifiableUtils.getIds(specifiedResourceTypes);
        Set<String> streamAvailableIgnoredTeams = getStreamRestictedIgnoredTeamIds(workItem, ignoredTeams);
        for(String id : streamAvailableIgnoredTeams) {
            missingResourceTypeMap.put(id, skillIds);
        }
        return Optional.of((IScheduleViolation) new MissingWorkTypePerTeamViolation(workItem.getId(), missingResourceTypeMap));
    }

    /**
     * get() assumes the item has a stream. An empty stream team set means no restriction, so all
     * ignored team ids are returned.
     */
    private Set<String> getStreamRestictedIgnoredTeamIds(IWorkItem workItem, Set<ITeam> ignoredTeams) {
        Set<String> ignoredTeamIds = IdentifiableUtils.createIdSet(ignoredTeams);
        Set<String> streamRestirctedTeams = workItem.getStream().get().getTeams();
        if (streamRestirctedTeams.isEmpty()) {
            return ignoredTeamIds;
        } else {
            // Only ignored teams that are also listed on the stream are kept.
            return Sets.intersection(ignoredTeamIds, streamRestirctedTeams);
        }
    }
}
