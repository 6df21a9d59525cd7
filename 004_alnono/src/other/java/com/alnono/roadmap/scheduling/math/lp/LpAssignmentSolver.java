/*
 * Tries to solve a weighted assignment LP, returning an optional solution. It may throw
 * InterruptedException.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Optional;

public interface LpAssignmentSolver
{
    Optional<LpSolution> trySolve(WeightedAssignmentLpProblem lpProblem) throws InterruptedException;
}
