/*
 * Contract for solving an unstructured stage LP: absent means no solution point was found,
 * otherwise the variable values are returned.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;

/**
 * A solver for unstructured stage LP problems.
 * 
 */
public interface IUnstructuredStageLpProblemSolver {

    Optional<double[]> trySolve(IUnstructuredStageLpProblem problem) throws InterruptedException;

}
