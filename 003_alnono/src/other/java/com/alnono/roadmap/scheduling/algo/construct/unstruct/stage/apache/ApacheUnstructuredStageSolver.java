/*
 * Solves one unstructured stage problem with the Apache Commons Math simplex solver. The data
 * creator supplies the goal, objective and constraints. The solver's optimal point is returned as
 * a float array indexed like the problem's variables. An infeasible problem yields an absent
 * result instead of an exception.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.IUnstructuredStageLpProblemSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.util.RmUtils;

import java.util.Arrays;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.SimplexSolver;

public class ApacheUnstructuredStageSolver implements IUnstructuredStageLpProblemSolver {

	private final static Log LOGGER = Log.with(ApacheUnstructuredStageSolver.class);

	private final SimplexSolver simlexSolver;
	private final ApacheUnstructStageOptDataCreator optDataCreator;

	/**
	 * Package-private so the solver and data creator can be supplied directly; the public
	 * constructor builds default instances.
	 */
	ApacheUnstructuredStageSolver(SimplexSolver simlexSolver, ApacheUnstructStageOptDataCreator optDataCreator) {
		this.simlexSolver = simlexSolver;
		this.optDataCreator = optDataCreator;
	}

	public ApacheUnstructuredStageSolver() {
		this(new SimplexSolver(), new ApacheUnstructStageOptDataCreator());
	}

	@Override
	public Optional<float[]> trySolve(IUnstructuredStageLpProblem problem) throws InterruptedException {
		LOGGER.debug("solve problem: {}", problem);
		// The interrupt flag is checked only once, before the model is built; isInterrupted does
		// not clear it, and a solve already under way is not stopped.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		try {
			OptimizationData[] optData = optDataCreator.createOptimizationData(problem);
			// Only infeasibility is mapped to an absent result below; other solver exceptions,
			// such as an unbounded problem or too many iterations, reach the caller.
			PointValuePair solution = simlexSolver.optimize(optData);
			LOGGER.debug("solution: {}", solution);
			// Narrowing to float can lose precision in values that need more than float's roughly
			// seven significant digits.
			float[] lpSolution = RmUtils.toFloatArray(solution.getFirst());
			LOGGER.debug("\nLP solution: " + Arrays.toString(lpSolution));
			return Optional.of(lpSolution);
		} catch (NoFeasibleSolutionException e) {
			LOGGER.debug("no feasible solution found for problem: {}", problem);
			return Optional.absent();
		}
	}
}
