package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemSchedulingProblem;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

/**
 * Scheduling problem for one activity set: the set, and how many resources may work on one stage.
 */
public interface IActivitySetSchedulingProblem extends IItemSchedulingProblem {

    IActivitySet getActivitySet();

    int getMaxResourcesPerStage();

}
