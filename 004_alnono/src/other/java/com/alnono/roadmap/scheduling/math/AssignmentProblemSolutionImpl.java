/*
 * Turns a search solution into concrete per-slot resource assignments. For every stage task
 * problem it looks up the per-resource type amounts the solution chose, then spreads each amount
 * greedily over the candidate's time indices, limited by what the resource still has free in each
 * slot. Availability is tracked in one state per resource shared across all stage tasks, so
 * earlier stage tasks consume capacity that later ones then lack.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.StageTaskProblem;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidateSolution;
import com.alnono.util.SortableId;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

class AssignmentProblemSolutionImpl implements AssignmentProblemSolution {

    private final ImmutableSet<TemporalResourceAssignment> assignments;

    AssignmentProblemSolutionImpl(Set<TemporalResourceAssignment> assignments) {
        // The set is copied into an immutable set, so later changes to the caller's set do not
        // show here.
        this.assignments = ImmutableSet.copyOf(assignments);
    }

    @Override
    public Set<TemporalResourceAssignment> getAssignments() {
        return this.assignments;
    }

    static AssignmentProblemSolutionImpl create(
            AssignmentCandidateSolution solution, BoundAssignmentProblem problem) {
        Set<TemporalResourceAssignment> temporalResourceAssignments = Sets.newHashSet();
        AssignmentCandidate candidate = solution.getCandidate();
        List<Integer> timeIndices = candidate.getTimeIndices();

        // group resource assignments by stage task and resource
        Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> groupedAssignments;
        // Keyed by stage task id, then resource, then type id to assigned amount.
        groupedAssignments = solution.getResourceToTypeAssignments();

        Map<AssignmentResource, VariableAvailabilityState> resourceStates;
        resourceStates = Maps.newHashMap();
        for (StageTaskProblem stageTaskProblem : problem.getStageTaskProblems()) {
            // get resources assigned to the stage tasks
            Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> resourceToTypeAssignments;
            // Every stage task problem must have an entry here; a missing id yields null and the
            // loop below fails with NullPointerException.
            resourceToTypeAssignments = groupedAssignments.get(stageTaskProblem.getId());
            for (Map.Entry<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> resourceAssignmentEntry : resourceToTypeAssignments
                    .entrySet()) {
                // create final assignments for each resource
                AssignmentResource resource = resourceAssignmentEntry.getKey();

                // create a availability state based on candidate information for the resource
                if (!resourceStates.containsKey(resource)) {
                    // Created once per resource on first use and reused for later stage tasks, so
                    // the order of getStageTaskProblems() decides which task gets the earliest
                    // free capacity.
                    resourceStates.put(resource, VariableAvailabilityState.initFromIndices(timeIndices, resource));
                }

                // for each resource calculate the assignments
                PositivePrimitivesMap<SortableId> typeAssignments = resourceAssignmentEntry.getValue();
                Set<TemporalResourceAssignment> assignments = createTemporalResourceAssignments(
                        stageTaskProblem.getId(), resource, timeIndices, typeAssignments, resourceStates.get(resource));
                temporalResourceAssignments.addAll(assignments);
            }
        }

        AssignmentProblemSolutionImpl instance;
        instance = new AssignmentProblemSolutionImpl(temporalResourceAssignments);
        return instance;
    }

    private static Set<TemporalResourceAssignment> createTemporalResourceAssignments(String id,
            AssignmentResource resource, List<Integer> timeIndices, PositivePrimitivesMap<SortableId> typeAssignments,
            VariableAvailabilityState availabilityState) {
        Set<TemporalResourceAssignment> temporalAssignments = Sets.newHashSet();

        List<Integer> openTimeIndices = Lists.newArrayList(timeIndices);
        // assign all resource types in a sorted way
        SortedPositivePrimitiveMap<SortableId> sortedMap = RmCollectionUtils.getSortedMap(typeAssignments);
        // Types are handled in the sorted map's order and each fills slots in the order of
        // timeIndices, so earlier types take earlier capacity.
        for (SortableId typeId : sortedMap.keySet()) {
            float value = sortedMap.get(typeId);
            for (Integer openTimeIndex : openTimeIndices) {
                float availability = availabilityState.getAvailability(openTimeIndex);
                // Worked case: a type needing 5 with 2 free at slot 3 and 4 free at slot 4 gets 2
                // at slot 3 and 3 at slot 4, leaving 1 free at slot 4; slots with nothing left are
                // skipped.
                float assignmentValue = Math.min(value, availability);
                if (assignmentValue <= 0) {
                    continue;
                }

                TemporalResourceAssignment temporalResourceAssignment;
                temporalResourceAssignment = new ResourceAssignmentImpl(id, resource, typeId, assignmentValue,
                        openTimeIndex);
                temporalAssignments.add(temporalResourceAssignment);
                value -= assignmentValue;

                // reduce the remaining availability of the resource at this time
                availabilityState.reduce(openTimeIndex, assignmentValue);

                // If all slots run out first, the remaining amount is left unassigned and no error
                // is raised.
                if (value <= 0) {
                    break;
                }
            }
        }
        return temporalAssignments;
    }
}
