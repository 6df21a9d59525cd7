package com.alnono.roadmap.scheduling.math.search;

import com.alnono.util.search.Fringe;

/**
 * Fringe of AssignmentCandidate nodes that is handed to SearchBasedSolver.tryFindSolution.
 */
public interface AssignmentFringe extends Fringe<AssignmentCandidate> {

}
