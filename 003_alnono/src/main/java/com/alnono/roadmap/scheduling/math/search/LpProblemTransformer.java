/*
 * Maps an LP solution back to an assignment solution for the candidate whose LP produced it.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.lp.LpSolution;

public interface LpProblemTransformer {

	AssignmentCandidateSolution retransform(LpSolution lpSolution,
			AssignmentCandidate candidate);

}
