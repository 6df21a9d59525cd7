/*
 * Result of a bound assignment problem, given as a set of temporal resource assignments.
 */
package com.alnono.roadmap.scheduling.math;

import java.util.Set;

public interface AssignmentProblemSolution {

    public abstract Set<TemporalResourceAssignment> getAssignments();

}
