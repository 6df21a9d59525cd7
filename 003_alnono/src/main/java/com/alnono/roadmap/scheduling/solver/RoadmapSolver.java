package com.alnono.roadmap.scheduling.solver;

import com.alnono.calculation.CalculationState;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.algo.construct.GreedyRoadmapScheduler;

/**
 * Entry point of the engine: creates the solver that the plan side runs.
 */
public final class RoadmapSolver {

	private RoadmapSolver() {
	}

	/**
	 * Creates a solver whose run polls the given state for cancellation and reports progress to
	 * it.
	 */
	public static IRoadmapPlanningProblemSolver createInstance(SolverConfiguration configuration,
			CalculationState calculationState) {
		return new GreedyRoadmapPlanningSolver(GreedyRoadmapScheduler.createInstance(configuration, calculationState));
	}

	/**
	 * Creates a solver that stops when its thread is interrupted.
	 */
	public static IRoadmapPlanningProblemSolver createInstance(SolverConfiguration configuration) {
		return createInstance(configuration, new DefaultCalculationState());
	}

	/**
	 * Creates a solver with the default configuration.
	 */
	public static IRoadmapPlanningProblemSolver createInstance() {
		return createInstance(new DefaultSolverConfiguration());
	}
}
