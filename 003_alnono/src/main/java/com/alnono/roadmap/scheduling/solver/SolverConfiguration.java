package com.alnono.roadmap.scheduling.solver;

/**
 * Settings that tune a solver run.
 */
public interface SolverConfiguration {

	/**
	 * @return the maximum number of test assignments tried per team and stage before the search
	 *         settles for the best assignment found
	 */
	int getMaxTestAssignmentsPerTeamStage();

}
