/*
 * Adds to an assignment problem the resource pools to schedule on, the problem statistics and a
 * stage-transition flag.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Set;

public interface IItemSchedulingProblem extends IItemAssignmentProblem {

    Set<IMutableResourcePool> getMutableResourcePools();

    IRoadmapProblemStatistics getProjectStatistics();

    boolean isStageTransitionEnforced();

}
