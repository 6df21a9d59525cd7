/*
 * Solves a weighted or unweighted assignment LP, returning an optional solution; either call may
 * throw InterruptedException.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Optional;

public interface LpAssignmentSolver {

    public Optional<LpSolution> trySolve(WeightedAssignmentLpProblem problem) throws InterruptedException;

    public Optional<LpSolution> trySolve(UnweightedAssignmentLpProblem problem) throws InterruptedException;

}
