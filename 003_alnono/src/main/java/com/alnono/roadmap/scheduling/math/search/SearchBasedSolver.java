/*
 * Searches from a fringe of start candidates for an assignment solution; the result is absent when
 * none is found.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.google.common.base.Optional;

public interface SearchBasedSolver {

	Optional<AssignmentCandidateSolution> tryFindSolution(AssignmentFringe startNodes) throws InterruptedException;
	
}
