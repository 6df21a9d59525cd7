/*
 * Wraps a greedy IRoadmapScheduler as a planning solver: each solve pulls the IRoadmapProblem from
 * the data source, hands it to the scheduler fixed at construction, and returns the schedule in an
 * Optional that is always present on normal return.
 */
package com.alnono.roadmap.scheduling.solver;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.algo.IRoadmapScheduler;
import com.alnono.roadmap.scheduling.algo.construct.GreedyRoadmapScheduler;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

/**
 * A solver that constructs a plan using a greedy roadmap scheduler.
 */
public class GreedyRoadmapPlanningSolver implements IRoadmapPlanningProblemSolver {

	private static final Log LOGGER = Log.with(GreedyRoadmapPlanningSolver.class);
	private final IRoadmapScheduler algorithm;

	/**
	 * Construction from outside the package goes through createInstance; the null check makes a
	 * missing scheduler fail here rather than on the first solve.
	 */
	protected GreedyRoadmapPlanningSolver(IRoadmapScheduler algorithm) {
		Preconditions.checkNotNull(algorithm, "solver algorithm must not be null");
		this.algorithm = algorithm;
	}

	@Override
	public Optional<IRoadmapSchedule> solveRoadmapPlanningProblem(IRoadmapProblemDataSource dataSource)
			throws InterruptedException {
		Preconditions.checkNotNull(dataSource, "problem data source must not be null");
		LOGGER.debug("solve roadmap planning problem from data source: {}", dataSource);
		
		// The problem is fetched on every call, so repeated solves reread the data source.
		IRoadmapProblem problem = dataSource.getRoadmapProblem();
		IRoadmapSchedule schedule = algorithm.schedule(problem);
		
		LOGGER.debug("created solution: {}", schedule);
		// Optional.of throws if the scheduler returned null, so an absent result never comes back
		// from here.
		return Optional.of(schedule);
	}
	
	/**
	 * Creates an instance using custom {@link SolverConfiguration}.
	 */
	public static GreedyRoadmapPlanningSolver createInstance(SolverConfiguration solverConfiguration) {
		// Each call builds a new DefaultCalculationState, so solvers created here never receive
		// the same state object.
		IRoadmapScheduler algorithm = GreedyRoadmapScheduler.createInstance(solverConfiguration, new DefaultCalculationState());
		GreedyRoadmapPlanningSolver instance = new GreedyRoadmapPlanningSolver(algorithm);
		return instance;
	}
	
	/**
	 * Creates an instance using the default configuration.
	 */
	public static GreedyRoadmapPlanningSolver createInstance() {
		return createInstance(new DefaultSolverConfiguration());
	}
	
	
}
