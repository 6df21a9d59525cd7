/*
 * Solves an unstructured-stage linear program with the Apache Commons Math simplex solver.
 * ApacheUnstructStageOptDataCreator turns the problem into a goal, an objective and a constraint
 * set, and the solver maximizes it. The optimal point comes back as variable values, or as absent
 * when the constraints admit no solution.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.IUnstructuredStageLpProblemSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates to apache common math library implementations.
 */
public class ApacheUnstructuredStageSolver implements IUnstructuredStageLpProblemSolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApacheUnstructuredStageSolver.class);

    private final SimplexSolver simlexSolver;
    private final ApacheUnstructStageOptDataCreator optDataCreator;

    ApacheUnstructuredStageSolver(SimplexSolver simlexSolver, ApacheUnstructStageOptDataCreator optDataCreator) {
        this.simlexSolver = simlexSolver;
        this.optDataCreator = optDataCreator;
    }

    public ApacheUnstructuredStageSolver() {
        this(new SimplexSolver(), new ApacheUnstructStageOptDataCreator());
    }

    @Override
    public Optional<double[]> trySolve(IUnstructuredStageLpProblem problem) throws InterruptedException {
        LOGGER.debug("solve problem: {}", problem);

        // The interrupt flag is checked only once, before any work starts; isInterrupted leaves
        // the flag set, so callers further up still see it.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        try {
            OptimizationData[] optData = optDataCreator.createOptimizationData(problem);
            PointValuePair solution = simlexSolver.optimize(optData);
            LOGGER.debug("solution: {}", solution);
            // getFirst holds the optimal point, with one value per LP variable in the problem's
            // index order.
            double[] lpSolution = solution.getFirst();
            return Optional.of(lpSolution);
        } catch (NoFeasibleSolutionException e) {
            LOGGER.debug("no feasible solution found for problem: {}", problem);
            return Optional.absent();
        }
    }
}
