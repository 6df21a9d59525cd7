package com.alnono.roadmap.scheduling.solver;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

/**
 * Solves the roadmap planning problem that a data source provides.
 */
public interface IRoadmapPlanningProblemSolver {

	/**
	 * @return the schedule for the data source's problem, absent if none could be created
	 * @throws InterruptedException if the calculation is cancelled or its thread interrupted
	 */
	Optional<IRoadmapSchedule> solveRoadmapPlanningProblem(IRoadmapProblemDataSource dataSource)
			throws InterruptedException;

}
