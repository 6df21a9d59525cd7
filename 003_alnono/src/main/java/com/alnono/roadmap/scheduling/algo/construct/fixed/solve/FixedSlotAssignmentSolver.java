/*
 * Contract for solving a roadmap problem's fixed-slot items, returning absent when no solution is
 * given.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;

public interface FixedSlotAssignmentSolver {

	Optional<FixedSlotsAssignmentSolution> trySolveFixedSlots(IRoadmapProblem problem);

}
