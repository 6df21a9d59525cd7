/*
 * Exposes a solved assignment as a map from variable to its assigned amount.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

public interface LpSolution {

	IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> getAssignments();
}
