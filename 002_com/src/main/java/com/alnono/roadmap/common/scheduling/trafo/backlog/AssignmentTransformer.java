/*
 * Builds the assignment restriction for one work item and collects the schedule violations that
 * restriction implies. tryTransformAssignment first picks a restriction. An item with a team id is
 * bound to that team's resource group, narrowed to its listed resources, and, where its sprint id
 * matches a work slot of the group, narrowed to that slot's index. An item without a team may use
 * every resource group, or only those named in its stream team restrictions. An
 * InvalidSprintViolation is added when a sprint was asked for but no slot index was set, plus
 * whatever the ViolationDetector reports for the work demand, which is the only state and is fixed
 * at construction.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.assignment.ResourceSelectionAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentTransformer {

    private static final Log LOGGER = Log.with(AssignmentTransformer.class);

    private final ViolationDetector violationDetector;

    AssignmentTransformer(ViolationDetector violationDetector) {
        this.violationDetector = violationDetector;
    }

    AssignmentTransformer(SchedulingConfig schedulingConfig) {
        // The detector is bounded by the plan's maximum number of resources per story.
        this(new ViolationDetector(schedulingConfig.getMaxResourcesPerStory()));
    }

    AssignmentTransformationResult tryTransformAssignment(SchedulingWorkItem workItem, TeamsTransformationResult teamTransformationResult, @Nullable IAggregatedWorkPackage workDemand) {
        LOGGER.debug("createAssignment for item: %s", workItem.getId());

        // An absent result means the item's team is not among the resource groups, or none of the
        // item's resources belong to that team; both checks below still run, with a null
        // assignment.
        Optional<AssignmentRestriction> assignment = tryCreateAssignment(workItem, teamTransformationResult);

        Set<IScheduleViolation> violations = Sets.newHashSet();
        // Sprint violations need a non-null assignment, so an absent assignment never yields one.
        violations.addAll(getSprintViolations(assignment.orNull(), workItem));
        violations.addAll(getWorkViolations(workDemand, workItem, assignment.orNull(), teamTransformationResult));

        return new AssignmentTransformationResult(violations, assignment.orNull());
    }

    private Set<IScheduleViolation> getWorkViolations(IAggregatedWorkPackage workDemand, SchedulingWorkItem workItem,
                            @Nullable AssignmentRestriction assignment, TeamsTransformationResult teamTransformationResult) {
        // workDemand and assignment may both be null here; how either is judged is left to the
        // detector.
        Optional<IScheduleViolation> workViolation = violationDetector.tryFindViolation(workDemand, workItem, assignment, teamTransformationResult);
        if (workViolation.isPresent()) {
            return Sets.newHashSet(workViolation.get());
        }
        return Sets.newHashSet();
    }

    private Set<IScheduleViolation> getSprintViolations(@Nullable AssignmentRestriction assignment,
                            SchedulingWorkItem workItem) {
        // In the team path this happens when the sprint id names no work slot of the team, because
        // the restriction is then built without a slot index.
        if (assignment != null && workItem.getSprintId().isPresent() && !assignment.getWorkSlotIndex().isPresent()) {
            return Sets.newHashSet((IScheduleViolation) new InvalidSprintViolation(workItem.getId()));
        }
        return Sets.newHashSet();
    }

    private Optional<AssignmentRestriction> tryCreateAssignment(SchedulingWorkItem workItem,
                                                                       TeamsTransformationResult teamTransformationResult) {

        Optional<String> assignedTeam = workItem.getTeamId();
        // A team id takes precedence, so the stream team restrictions are not consulted for such
        // items.
        if (assignedTeam.isPresent()) {
            return tryCreateTeamAssigment(workItem, teamTransformationResult, assignedTeam.get());
        }

        return createStreamRestriction(workItem, teamTransformationResult);
    }

    private Optional<AssignmentRestriction> createStreamRestriction(SchedulingWorkItem workItem, TeamsTransformationResult teamTransformationResult) {
        Set<String> restrictedStreamTeamIds = workItem.getStreamTeamRestrictions();
        Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();
        // No stream restriction means every resource group from the teams result is allowed.
        if (restrictedStreamTeamIds.isEmpty()) {
            AssignmentRestriction assignment = new MultiResourceGroupAssignment(resourceGroups);

            return Optional.of(assignment);
        }

        // Only groups whose ids appear in the restriction set are kept; for example, restrictions
        // {"t1"} over groups t1 and t2 keep only t1.
        Set<IResourceGroup> filteredResourceGroups = RmIdentifiableUtils.getElementsWithIds(restrictedStreamTeamIds, resourceGroups);
        AssignmentRestriction teamsAssignment = new MultiResourceGroupAssignment(filteredResourceGroups);
        return Optional.of(teamsAssignment);
    }

    private Optional<AssignmentRestriction> tryCreateTeamAssigment(SchedulingWorkItem workItem,
                                                                   TeamsTransformationResult teamTransformationResult, String assignedTeam) {
        Optional<IResourceGroup> resourceGroup = teamTransformationResult.tryGetResourceGroup(assignedTeam);


        // team does not exist (anymore), so no assignment is possible
        if (!resourceGroup.isPresent()) {
            return Optional.absent();
        }

        // An empty resource id set selects every resource of the team (see getAssignedResources).
        Set<String> resourceIds = workItem.getResources();
        Set<IWorkResource> assignedResources = getAssignedResources(resourceGroup.get().getResources(), resourceIds);

        // no resources to assign
        if (assignedResources.isEmpty()) {
            return Optional.absent();
        }

        Optional<String> sprintId = workItem.getSprintId();

        // no specialized sprint to restrict to
        if (!sprintId.isPresent()) {
            AssignmentRestriction assignment = new ResourceSelectionAssignmentRestriction(
                    resourceGroup.get(),
                    assignedResources);
            return Optional.of(assignment);
        }

        // Example: sprint "S1" found as a slot of the team with index 3 gives a restriction on the
        // chosen resources limited to slot index 3.
        Optional<IWorkSlot> workSlot = resourceGroup.get().tryGetWorkSlotWithId(sprintId.get());

        // non-existent sprint to restrict to
        if (!workSlot.isPresent()) {
            // Falls back to a restriction without a slot index; getSprintViolations then flags the
            // item because its sprint id is still present.
            return Optional.of(new ResourceSelectionAssignmentRestriction(resourceGroup.get(), assignedResources));
        }

        return Optional.of(new ResourceSelectionAssignmentRestriction(resourceGroup.get(), assignedResources, workSlot.get().getIndex()));
    }

    /**
     * Returns the group's own set when no ids are listed, otherwise the elements whose ids match
     * the listed ones.
     */
    private Set<IWorkResource> getAssignedResources(Set<IWorkResource> resources, Set<String> resourceIds) {
        if (resourceIds.isEmpty()) {
            return resources;
        }
        return RmIdentifiableUtils.getElementsWithIds(resourceIds, resources);
    }
}
