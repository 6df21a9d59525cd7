package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.ResourceSelectionAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.UnrestrictedAssignment;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns each work item's team and resource selection into an optional assignment restriction for
 * the scheduler.
 */
class AssignmentRestrictionTransformer implements IAssignmentRestrictionTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssignmentRestrictionTransformer.class);

	@Override
	public Map<IWorkItem, Optional<IAssignmentRestriction>> createAssignmentRestrictions(List<IWorkItem> workItems,
			ITeamTransformationResult teamTransformationResult) {

		// in this step we transform the item assignments
		// either - if an individual team is assigned - we create a restriction
		// to
		// the associated resource group
		// or - if the item is not affected by our resource groups (i.e. fixed
		// work item with unknown or incompatible team) - we create a
		// unrestricted
		// assignment (i.e. makes it available to all defined resources)

		Map<IWorkItem, Optional<IAssignmentRestriction>> assignmentMap = Maps.newHashMap();
		for (IWorkItem workItem : workItems) {
			Optional<IAssignmentRestriction> assignment = tryTransformAssignment(workItem, teamTransformationResult);
			// Keyed by the item itself, so an item listed twice keeps a single entry; the map has
			// no ordering.
			assignmentMap.put(workItem, assignment);
		}
		return assignmentMap;
	}

	private Optional<IAssignmentRestriction> tryTransformAssignment(IWorkItem workItem,
			ITeamTransformationResult teamTransformationResult) {
		LOGGER.debug("createAssignment for item: {}", workItem);

		Optional<ITeam> assignedTeam = workItem.getTeam();

		if (assignedTeam.isPresent()) {

			// Only teams present in the team-to-group mapping can be restricted; any other team
			// yields no restriction.
			IResourceGroup resourceGroup = teamTransformationResult.getTeamGroupMapping().get(assignedTeam.get());
			if (resourceGroup == null) {
				// we obviously ignored this team - skip the item
				return Optional.absent();
			}

			Set<String> resourceIds = workItem.getResources();
			Set<IWorkResource> assignedResources = getAssignedResources(resourceGroup.getResources(), resourceIds);
			// Resource ids that match nothing in the group leave no restriction, rather than
			// falling back to the whole group.
			if (!assignedResources.isEmpty()) {
				IAssignmentRestriction assignment = new ResourceSelectionAssignmentRestriction(resourceGroup,
						assignedResources);
				return Optional.of(assignment);
			} else {
				return Optional.absent();
			}
		} else {
			// An item without a team may be worked on by any resource group.
			IAssignmentRestriction assignment = new UnrestrictedAssignment(teamTransformationResult.getResourceGroups());
			return Optional.of(assignment);
		}
	}

	private Set<IWorkResource> getAssignedResources(Set<IWorkResource> resources, Set<String> resourceIds) {
		// No explicitly selected resources means every resource in the team's group may work on
		// the item.
		if (resourceIds.isEmpty()) {
			return resources;
		}
		return RmIdentifiableUtils.getElementsWithIds(resourceIds, resources);
	}
}
