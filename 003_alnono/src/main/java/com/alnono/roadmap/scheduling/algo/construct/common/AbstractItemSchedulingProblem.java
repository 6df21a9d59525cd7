/*
 * Holds the fixed parameters of one item-scheduling problem: an id, a lower and an upper time
 * bound, the resource pools to schedule on, problem statistics, an episode and three flags. Every
 * value is set once in the constructor and only read back through getters. The class is abstract,
 * so concrete subclasses must supply the remaining assignment-problem members, such as the
 * processing item, its type and the causal release time.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Set;

public abstract class AbstractItemSchedulingProblem implements IItemSchedulingProblem {

    private final String id;
    private final int lowerTimeBound;
    private final int upperTimeBound;
    /**
     * The set is stored by reference, so later changes the caller makes to it are visible through
     * getMutableResourcePools.
     */
    private final Set<IMutableResourcePool> mutableResourcePools;
    private final IRoadmapProblemStatistics projectStatistics;
    private final boolean stageTransitionEnforced;
    private final IEpisode episode;
    private final boolean schedulingEnforced;
    /**
     * Reported by isUpperTimeBoundPlanningHorizon; true means the upper bound comes from the
     * planning horizon rather than from the item.
     */
    private final boolean planningHorizonReached;

    public AbstractItemSchedulingProblem(String id, int releaseTime, int upperTimeBound,
	    Set<IMutableResourcePool> mutableResourcePools, IRoadmapProblemStatistics projectStatistics,
	    boolean stageTransitionEnforced, IEpisode episode, boolean schedulingEnforced, boolean planningHorizonReached) {
	this.id = id;
	// The release time passed in becomes the lower time bound; no separate release-time field is
	// kept.
	this.lowerTimeBound = releaseTime;
	this.upperTimeBound = upperTimeBound;
	this.mutableResourcePools = mutableResourcePools;
	this.projectStatistics = projectStatistics;
	this.stageTransitionEnforced = stageTransitionEnforced;
	this.episode = episode;
	this.schedulingEnforced = schedulingEnforced;
	this.planningHorizonReached = planningHorizonReached;
    }

    @Override
    public String getId() {
	return this.id;
    }

    @Override
    public int getLowerTimeBound() {
	return lowerTimeBound;
    }

    @Override
    public Set<IMutableResourcePool> getMutableResourcePools() {
	return this.mutableResourcePools;
    }

    @Override
    public IRoadmapProblemStatistics getProjectStatistics() {
	return projectStatistics;
    }

    @Override
    public boolean isStageTransitionEnforced() {
	return this.stageTransitionEnforced;
    }

    @Override
    public IEpisode getProjectEpisode() {
	return this.episode;
    }

    @Override
    public boolean isSchedulingEnforced() {
	return schedulingEnforced;
    }

    @Override
    public int getUpperTimeBound() {
	return upperTimeBound;
    }

    @Override
    public boolean isUpperTimeBoundPlanningHorizon() {
	return planningHorizonReached;
    }
}
