/*
 * Turns a candidate solution found by the search into concrete per-time-step assignments. create
 * walks every resource of the solution and spreads that resource's per-type amounts over the
 * candidate's time indices, limited by what the resource still has free at each step. The result
 * is stored as an immutable Guava copy, so later changes to the set passed in do not reach the
 * solution.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidateSolution;
import com.alnono.util.SortableId;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

class AssignmentProblemSolutionImpl implements AssignmentProblemSolution {

    private final ImmutableSet<TemporalResourceAssignment> assignments;

    AssignmentProblemSolutionImpl(Set<TemporalResourceAssignment> assignments) {
        this.assignments = ImmutableSet.copyOf(assignments);
    }

    @Override
    public Set<TemporalResourceAssignment> getAssignments() {
        return assignments;
    }

    /**
     * Assignments from all resources are merged into one set; a resource with an empty type map
     * adds nothing.
     */
    static AssignmentProblemSolutionImpl create(AssignmentCandidateSolution solution,
            BoundAssignmentProblem problem) {
        Set<TemporalResourceAssignment> temporalResourceAssignments = Sets.newHashSet();

        AssignmentCandidate candidate = solution.getCandidate();
        List<Integer> timeIndices = candidate.getTimeIndices();
        Map<AssignmentResource, PositivePrimitivesMap<SortableId>> resourceToTypeAssignments = solution
                .getResourceToTypeAssignments();

        for (Map.Entry<AssignmentResource, PositivePrimitivesMap<SortableId>> resourceAssignmentEntry : resourceToTypeAssignments
                .entrySet()) {
            AssignmentResource resource = resourceAssignmentEntry.getKey();
            PositivePrimitivesMap<SortableId> typeAssignments = resourceAssignmentEntry.getValue();
            Set<TemporalResourceAssignment> assignments = createTemporalResourceAssignments(resource, timeIndices,
                    typeAssignments);
            temporalResourceAssignments.addAll(assignments);
        }

        AssignmentProblemSolutionImpl instance = new AssignmentProblemSolutionImpl(temporalResourceAssignments);
        return instance;
    }

    /**
     * Types are taken in sorted order, and each type fills the earliest listed time indices first,
     * so the result does not depend on map iteration order. Example: a type needs 5, and the
     * resource has 2 free at step 3 and 4 free at step 4; this yields 2 at step 3 and 3 at step 4,
     * leaving 1 at step 4 for the next type. Demand beyond the total free amount produces no
     * further assignment.
     */
    private static Set<TemporalResourceAssignment> createTemporalResourceAssignments(AssignmentResource resource,
            List<Integer> timeIndices, PositivePrimitivesMap<SortableId> typeAssignments) {
        Set<TemporalResourceAssignment> temporalAssignments = Sets.newHashSet();

        List<Integer> openTimeIndices = Lists.newArrayList(timeIndices);
        SortedPositivePrimitiveMap<SortableId> sortedMap = RmCollectionUtils.getSortedMap(typeAssignments);

        // One availability state per resource is shared across all its types, so capacity used by
        // an earlier type is no longer offered to a later type.
        VariableAvailabilityState availabilityState = VariableAvailabilityState.initFromIndices(timeIndices, resource);

        for (SortableId typeId : sortedMap.keySet()) {
            float value = sortedMap.get(typeId);

            for (Integer openTimeIndex : openTimeIndices) {
                float availability = availabilityState.getAvailability(openTimeIndex);

                float assignmentValue = Math.min(value, availability);
                // Steps with no free capacity left are skipped rather than given zero-sized
                // assignments.
                if (assignmentValue <= 0) {
                    continue;
                }

                TemporalResourceAssignment temporalResourceAssignment = new ResourceAssignmentImpl(resource, typeId,
                        assignmentValue, openTimeIndex);
                temporalAssignments.add(temporalResourceAssignment);

                // mark resource availability as used
                value -= assignmentValue;
                availabilityState.reduce(openTimeIndex, assignmentValue);

                if (value <= 0) {
                    break;
                }
            }
        }
        return temporalAssignments;
    }
}
