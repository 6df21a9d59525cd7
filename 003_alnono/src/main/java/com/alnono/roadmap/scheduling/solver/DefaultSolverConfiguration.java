package com.alnono.roadmap.scheduling.solver;

import javax.annotation.concurrent.Immutable;

/**
 * The configuration used when a plan gives none: the same cap on test assignments that a plan's
 * heuristic threshold defaults to.
 */
@Immutable
public class DefaultSolverConfiguration implements SolverConfiguration {

	public static final int DEFAULT_MAX_TEST_ASSIGNMENTS_PER_TEAM_STAGE = 1000;

	@Override
	public int getMaxTestAssignmentsPerTeamStage() {
		return DEFAULT_MAX_TEST_ASSIGNMENTS_PER_TEAM_STAGE;
	}

}
