package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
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
 * Transform into restrictions which define the resources to whom the work items should be assigned to.
 *
 */
class AssignmentRestrictionTransformer implements IAssignmentRestrictionTransformer {

    private static final Log LOGGER = Log.with(AssignmentRestrictionTransformer.class);


    /**
     * Each item maps to an absent restriction when its team has no group or no matching resources.
     * If an item appears twice, the later put wins. An item with neither team nor stream throws
     * and aborts the whole map.
     */
    @Override
    public Map<IEstimationEnrichedWorkItem, Optional<IAssignmentRestriction>> createAssignmentRestrictions(List<IEstimationEnrichedWorkItem> workItems, TeamsTransformationResult teamTransformationResult) {

        // create the assginments for all valid items
        Map<IEstimationEnrichedWorkItem, Optional<IAssignmentRestriction>> assignmentMap = Maps.newHashMap();
        for (IEstimationEnrichedWorkItem workItem : workItems) {

            Optional<IAssignmentRestriction> assignment = tryTransformAssignment(workItem, teamTransformationResult);
            assignmentMap.put(workItem, assignment);
        }
        return assignmentMap;
    }

    /**
     * A team assignment takes precedence; the stream is only consulted when no team is set.
     */
    private Optional<IAssignmentRestriction> tryTransformAssignment(IWorkItem workItem, TeamsTransformationResult teamTransformationResult) {

        LOGGER.debug("createAssignment for item: {}", workItem);

        // check if the item is assigned to a specific team
        Optional<ITeam> assignedTeam = workItem.getTeam();
        if (assignedTeam.isPresent()) {

            IResourceGroup resourceGroup = teamTransformationResult.getTeamGroupMapping().get(assignedTeam.get());
            if (resourceGroup == null) {
                return Optional.absent();
            }

            // check if we want a specific resource (not only validate that one of the resources from the team is allowed)
            Set<String> resourceIds = workItem.getResources();
            // An empty resource id set means every resource of the team. So the result is empty
            // only if the group has no resources or none of the requested ids match.
            Set<IWorkResource> assignedResources = getAssignedResources(resourceGroup.getResources(), resourceIds);
            if (!assignedResources.isEmpty()) {
                return Optional.<IAssignmentRestriction>of(new ResourceSelectionAssignmentRestriction(resourceGroup, assignedResources));
            }

            return Optional.absent();
        }


        Optional<IStream> assignedStream = workItem.getStream();
        if (!assignedStream.isPresent()) {
            // Every item without a team must carry a stream.
            throw new IllegalArgumentException("missing stream assingment for estimated item");
        }


        // restricted to a certain stream, we need to allow all the resource groups which belong to teams assigned to the stream
        Set<String> restrictedStreamTeamIds = assignedStream.get().getTeams();
        Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();


        // check if unrestricted assignment is available
        if (restrictedStreamTeamIds.isEmpty()) {
            return Optional.<IAssignmentRestriction>of(new MultiResourceGroupAssignment(resourceGroups));
        }


        // Resource groups are matched by id against the stream's team ids. If none match, the
        // restriction has an empty group set rather than being absent.
        Set<IResourceGroup> filteredResourcesGroups = RmIdentifiableUtils.getElementsWithIds(restrictedStreamTeamIds, resourceGroups);
        return Optional.<IAssignmentRestriction>of(new MultiResourceGroupAssignment(filteredResourcesGroups));
    }

    private Set<IWorkResource> getAssignedResources(Set<IWorkResource> resources, Set<String> resourceIds) {
        if (resourceIds.isEmpty()) {
            return resources;
        }

        return RmIdentifiableUtils.getElementsWithIds(resourceIds, resources);
    }


}
