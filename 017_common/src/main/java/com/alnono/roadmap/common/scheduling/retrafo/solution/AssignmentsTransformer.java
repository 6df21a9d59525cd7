/*
 * Wraps each work assignment from a schedule in a WorkAssignmentWrapper that also holds the shared
 * time transformer, producing the assignment set used by the plan solution.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentsTransformer {

    private final ITimeTransformer timeTransformer;

    AssignmentsTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Returns a new HashSet with one wrapper per input assignment, so an empty input gives an
     * empty set and the input order is not kept.
     */
    Set<ISchedulingAssignment> transform(Set<IWorkAssignment> workAssignments) {
        Set<ISchedulingAssignment> transformedAssignments = Sets.newHashSet();
        for (IWorkAssignment workAssignment : workAssignments) {
            transformedAssignments.add(new WorkAssignmentWrapper(workAssignment, timeTransformer));
        }
        return transformedAssignments;
    }
}
