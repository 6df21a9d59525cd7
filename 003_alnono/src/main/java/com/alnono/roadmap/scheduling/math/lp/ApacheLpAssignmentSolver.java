/*
 * Solves weighted and unweighted assignment LPs with the Commons Math SimplexSolver. Each trySolve
 * checks for cancellation, turns the problem into OptimizationData with ApacheLpTransformer, and
 * runs the simplex solver. ApacheSolutionCreator then maps the optimal point back onto the
 * problem's variables. Cancellation before solving throws InterruptedException, while any
 * exception from the optimize or mapping step becomes an absent result.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.util.LogUtil;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.SimplexSolver;

public class ApacheLpAssignmentSolver implements LpAssignmentSolver {

    private static final Log LOGGER = Log.with(ApacheLpAssignmentSolver.class);

    private final SimplexSolver simplexSolver;

    private final ApacheLpTransformer lpTransformer;

    private final ApacheSolutionCreator solutionCreator;

    private final CancellationState cancellationState;


    public ApacheLpAssignmentSolver(CancellationState cancellationState) {
        // The 0.001 passed to SimplexSolver is the tolerance it uses when comparing values during
        // the simplex steps.
        this(new SimplexSolver(0.001), new ApacheLpTransformer(),
                new ApacheSolutionCreator(), cancellationState);
    }

    /**
     * Package-private constructor through which the simplex solver, transformer and solution
     * creator can be supplied directly.
     */
    ApacheLpAssignmentSolver(SimplexSolver simplexSolver,
                             ApacheLpTransformer lpTransformer,
                             ApacheSolutionCreator solutionCreator, CancellationState cancellationState) {
        this.simplexSolver = simplexSolver;
        this.lpTransformer = lpTransformer;
        this.solutionCreator = solutionCreator;
        this.cancellationState = cancellationState;
    }

    @Override
    public Optional<LpSolution> trySolve(WeightedAssignmentLpProblem problem) throws InterruptedException {
        // Cancellation is checked only once, before any work; an optimize call that is already
        // running is not interrupted.
        if(cancellationState.isCancelled()) {
            throw new InterruptedException();
        }

        LogUtil.debug(LOGGER, "try solve problem: %s", problem);
        // The transform call sits outside the try block, so exceptions thrown while building the
        // optimization data propagate instead of turning into an absent result.
        OptimizationData[] optData = lpTransformer.transform(problem);

        try {
            PointValuePair optimize = simplexSolver.optimize(optData);

            LpSolution lpSolution = solutionCreator.create(optimize, problem);
            LogUtil.debug(LOGGER, "found solution: %s", lpSolution);

            return Optional.of(lpSolution);
        } catch (Exception caught) {
            LogUtil.debug(LOGGER, "caught exception - return null", caught);

            return Optional.<LpSolution>absent();
        }
    }

    @Override
    public Optional<LpSolution> trySolve(UnweightedAssignmentLpProblem problem) throws InterruptedException {
        if(cancellationState.isCancelled()) {
            throw new InterruptedException();
        }

        LogUtil.debug(LOGGER, "try solve problem: %s", problem);
        OptimizationData[] optData = lpTransformer.transform(problem);

        try {
            PointValuePair optimize = simplexSolver.optimize(optData);

            LpSolution lpSolution = solutionCreator.create(optimize, problem);
            LogUtil.debug(LOGGER, "found solution: %s", lpSolution);

            return Optional.of(lpSolution);
        } catch (Exception caught) {
            LogUtil.debug(LOGGER, "caught exception - return null", caught);

            return Optional.<LpSolution>absent();
        }
    }
}
