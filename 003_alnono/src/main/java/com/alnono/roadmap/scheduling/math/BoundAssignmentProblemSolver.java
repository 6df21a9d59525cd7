/*
 * Solves a bound assignment problem, returning absent when no solution is found.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;

public interface BoundAssignmentProblemSolver {

    Optional<AssignmentProblemSolution> trySolve(BoundAssignmentProblem problem) throws InterruptedException;
}
