/*
 * Declares the single operation that merges a fixed-slot assignment solution into an ordered set
 * of episode schedules, with the backlog state telling which episodes each item may go into.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.alnono.roadmap.scheduling.algo.construct.IBacklogState;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;

import java.util.LinkedHashSet;

public interface FixedSprintSolutionTransformer {

	LinkedHashSet<IEpisodeSchedule> addFixedSlotResults(FixedSlotsAssignmentSolution removeAllEpisodeItems, LinkedHashSet<IEpisodeSchedule> resultSchedule,
			IBacklogState backlogState);

}
