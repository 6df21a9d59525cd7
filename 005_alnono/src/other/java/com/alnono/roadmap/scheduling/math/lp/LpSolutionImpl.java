/*
 * Immutable holder for the assignment map built by ApacheSolutionCreator; it keeps the given map
 * as it is and prints it in toString for debug logging.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class LpSolutionImpl implements LpSolution {

	private final IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> assignments;

	LpSolutionImpl(IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> assignments) {
		this.assignments = assignments;
	}

	@Override
	public IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> getAssignments() {
		return assignments;
	}

	@Override
	public String toString() {
		return "LpSolution [assignments=" + assignments + "]";
	}
}
