/*
 * Builds, for each scheduling work item, an optional assignment restriction that limits which
 * resource groups or resources may take the item, drawing on the resource groups of a teams
 * transformation result. createAssignmentRestrictions loops over the items and hands each to
 * tryTransformAssignment, which branches on whether the item names a team. getAssignedResources
 * narrows that team's resources to the item's selected resource IDs. Apart from the static logger,
 * no state is kept between calls.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.assignment.ResourceSelectionAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

class AssignmentRestrictionTransformer implements IAssignmentRestrictionTransformer {
    private static final Log LOGGER = Log.with(AssignmentRestrictionTransformer.class);

    @Override
    public Map<SchedulingWorkItem, Optional<AssignmentRestriction>> createAssignmentRestrictions(List<? extends SchedulingWorkItem> workItems, TeamsTransformationResult teamTransformationResult) {
        // Keyed by work item, so if the list holds two equal items, the later one's result
        // replaces the earlier.
        Map<SchedulingWorkItem, Optional<AssignmentRestriction>> assignmentMap = Maps.newHashMap();

        for (SchedulingWorkItem workItem : workItems) {
            Optional<AssignmentRestriction> assignment = tryTransformAssignment(workItem, teamTransformationResult);
            assignmentMap.put(workItem, assignment);
        }
        return assignmentMap;
    }

    private Optional<AssignmentRestriction> tryTransformAssignment(SchedulingWorkItem workItem, TeamsTransformationResult teamTransformationResult) {
        LOGGER.debug("createAssignment for item: %s", workItem);

        // has assignment restriction?
        Optional<String> assignedTeam = workItem.getTeamId();
        // An item with a team is limited to resources of that one team; an item without one is
        // limited to whole resource groups.
        if (assignedTeam.isPresent()) {

            Optional<IResourceGroup> resourceGroup = teamTransformationResult.tryGetResourceGroup(assignedTeam.get());

            // A team ID with no matching resource group in the transformation result yields no
            // restriction at all rather than an error.
            if (!resourceGroup.isPresent()) {
                return Optional.absent();
            } else {

                // restrict to the selected resources of the assigned team
                Set<String> resourceIds = workItem.getResources();
                Set<IWorkResource> assignedResources = getAssignedResources(resourceGroup.get().getResources(), resourceIds);

                // An empty set here means none of the team's resources remain after the selection,
                // and that gives an absent result instead of a restriction with no resources.
                if (!assignedResources.isEmpty()) {
                    return Optional.of(new ResourceSelectionAssignmentRestriction(resourceGroup.get(), assignedResources));
                } else {
                    return Optional.absent();
                }
            }
        } else {
            // work item does not refer to resources directly, but may have specified certain
            // cluster groups as possibly targets
            Set<String> restrictedStreamTeamIds = workItem.getStreamTeamRestrictions();
            Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();

            // No stream team restrictions means every resource group of the transformation result
            // is allowed.
            if (restrictedStreamTeamIds.isEmpty()) {
                return Optional.of((AssignmentRestriction) new MultiResourceGroupAssignment(resourceGroups));
            }
            // Unlike the team branch, this stays a present restriction even if the filtered set
            // turns out empty.
            Set<IResourceGroup> filteredResourceGroups = RmIdentifiableUtils.getElementsWithIds(restrictedStreamTeamIds, resourceGroups);

            return Optional.of((AssignmentRestriction) new MultiResourceGroupAssignment(filteredResourceGroups));
        }
    }

    /**
     * Returns the team's own resource set itself when the item selects no IDs, otherwise the
     * subset picked out by those IDs.
     */
    private Set<IWorkResource> getAssignedResources(Set<IWorkResource> resources, Set<String> resourceIds) {
        if (resourceIds.isEmpty()) {
            return resources; // no selection means all resources of that team
        }
        return RmIdentifiableUtils.getElementsWithIds(resourceIds, resources);
    }
}
