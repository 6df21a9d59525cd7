/*
 * Maps each scheduling work item to an optional assignment restriction built from the team
 * transformation result. An item with a team id is restricted to resources of that team's resource
 * group. The restriction is absent when that group was not produced or none of the item's
 * resources fall in it. An item without a team may go to any resource group, or only to those
 * whose ids match its stream team restrictions. The class keeps no state beyond its logger, so
 * items are handled independently and in any order.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.assignment.ResourceSelectionAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The assignment restriction transformer creates assignments for the specified work items based on the teams/resources
 * specified on each work item.
 */
class AssignmentRestrictionTransformer implements IAssignmentRestrictionTransformer {

    private final static Log LOGGER = Log.with(AssignmentRestrictionTransformer.class);

    @Override
    public Map<SchedulingWorkItem, Optional<IAssignmentRestriction>> createAssignmentRestrictions(List<? extends SchedulingWorkItem> workItems, TeamsTransformationResult teamTransformationResult) {
        // Every input item gets a key, including those whose restriction is absent, so callers can
        // tell unschedulable items from unknown ones.
        Map<SchedulingWorkItem, Optional<IAssignmentRestriction>> assignmentMap = Maps.newHashMap();

        for (SchedulingWorkItem workItem : workItems) {
            Optional<IAssignmentRestriction> assignment = tryTransformAssignment(workItem, teamTransformationResult);
            assignmentMap.put(workItem, assignment);
        }

        return assignmentMap;
    }

    private Optional<IAssignmentRestriction> tryTransformAssignment(SchedulingWorkItem workItem, TeamsTransformationResult teamTransformationResult) {
        LOGGER.debug("createAssignment for item: %s", workItem);

        // A present team id takes precedence: stream team restrictions are then ignored entirely.
        Optional<String> assignedTeam = workItem.getTeamId();
        if (assignedTeam.isPresent()) {
            // if there is a team specified, use this one exclusively
            Optional<IResourceGroup> resourceGroup = teamTransformationResult.tryGetResourceGroup(assignedTeam.get());

            // the team was not created during transformation, don't assign this item to anyone.
            if (!resourceGroup.isPresent()) {
                return Optional.absent();
            }

            Set<String> resourceIds = workItem.getResources();
            // With resources {A, B} in the team group, an item listing no resources gets {A, B}.
            // An item listing ids is narrowed to the group's resources with those ids.
            Set<IWorkResource> assignedResources = getAssignedResources(resourceGroup.get().getResources(), resourceIds);

            // we must at least be assigned to one resource from the item team
            // if none of our resources are part, we cannot schedule the item at all.
            if (!assignedResources.isEmpty()) {
                IAssignmentRestriction assignment = new ResourceSelectionAssignmentRestriction(resourceGroup.get(), assignedResources);
                return Optional.of(assignment);
            }

            return Optional.absent();
        } else {
            Set<String> restrictedStreamTeamIds = workItem.getStreamTeamRestrictions();
            // Groups come from the transformation result, so only teams that were actually
            // transformed can be offered to an item.
            Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();

            // No stream restriction means no limit: the item may be scheduled on any transformed
            // group.
            if (restrictedStreamTeamIds.isEmpty()) {
                IAssignmentRestriction assignment = new MultiResourceGroupAssignment(resourceGroups);
                return Optional.of(assignment);
            } else {
                // This branch always returns a present restriction, whatever the id filter leaves
                // in the group set.
                Set<IResourceGroup> filteredResourceGroups = RmIdentifiableUtils.getElementsWithIds(restrictedStreamTeamIds, resourceGroups);
                IAssignmentRestriction teamsAssignment = new MultiResourceGroupAssignment(filteredResourceGroups);
                return Optional.of(teamsAssignment);
            }
        }
    }

    private Set<IWorkResource> getAssignedResources(Set<IWorkResource> resources, Set<String> resourceIds) {
        // An empty id set hands back the group's own resource set rather than filtering it.
        if (resourceIds.isEmpty()) {
            return resources;
        } else {
            return RmIdentifiableUtils.getElementsWithIds(resourceIds, resources);
        }
    }
}
