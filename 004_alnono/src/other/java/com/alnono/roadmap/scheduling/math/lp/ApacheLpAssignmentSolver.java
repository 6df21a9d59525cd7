/*
 * Solves a weighted assignment LP with the Apache Commons Math simplex solver. It first checks
 * cancellation, then converts the problem into optimization data. It then optimizes and maps the
 * optimal point back to an LpSolution. An exception while optimizing or building the solution,
 * including no feasible or an unbounded solution, yields an absent result.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.util.LogUtil;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.SimplexSolver;

public class ApacheLpAssignmentSolver implements LpAssignmentSolver
{
    private static final Log LOGGER = Log.with(ApacheLpAssignmentSolver.class);

    private final SimplexSolver simplexSolver;
    private final ApacheLpTransformer lpTransformer;
    private final ApacheSolutionCreator solutionCreator;
    private final CancellationState cancellationState;

    public ApacheLpAssignmentSolver(CancellationState cancellationState)
    {
        // 0.001 is the epsilon SimplexSolver uses when comparing values to zero.
        this(new SimplexSolver(0.001), new ApacheLpTransformer(), new ApacheSolutionCreator(), cancellationState);
    }

    ApacheLpAssignmentSolver(SimplexSolver simplexSolver, ApacheLpTransformer lpTransformer,
            ApacheSolutionCreator solutionCreator, CancellationState cancellationState)
    {
        this.simplexSolver = simplexSolver;
        this.lpTransformer = lpTransformer;
        this.solutionCreator = solutionCreator;
        this.cancellationState = cancellationState;
    }

    @Override
    public Optional<LpSolution> trySolve(WeightedAssignmentLpProblem problem) throws InterruptedException
    {
        // Cancellation is checked once before any work, so a cancel raised during optimize is not
        // seen here.
        if (cancellationState.isCancelled())
        {
            throw new InterruptedException();
        }
        LogUtil.debug(LOGGER, "try solve problem: %s", problem);
        OptimizationData[] optData = lpTransformer.transform(problem);

        // The transform call above is outside the try, so its exceptions propagate to the caller.
        try
        {
            PointValuePair optimize = simplexSolver.optimize(optData);
            LpSolution lpSolution = solutionCreator.create(optimize, problem);
            LogUtil.debug(LOGGER, "found solution: %s", lpSolution);
            return Optional.of(lpSolution);
        } catch (Exception e)
        {
            LogUtil.debug(LOGGER, "caught exception - return null", e);
            return Optional.absent();
        }
    }
}
