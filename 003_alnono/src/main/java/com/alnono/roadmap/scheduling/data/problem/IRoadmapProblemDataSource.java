package com.alnono.roadmap.scheduling.data.problem;

/**
 * Source from which callers obtain the IRoadmapProblem to work on.
 */
public interface IRoadmapProblemDataSource {

	/**
	 * Provides the {@link IRoadmapProblem} of this data source.
	 */
	IRoadmapProblem getRoadmapProblem();

}
