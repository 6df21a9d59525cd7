/*
 * Builds and holds the scheduling problem for one unstructured item. The static factory reads the
 * time bounds, release time, enforcement flags and project episode from an item assignment
 * problem, and reads the statistics and processing settings from the roadmap problem. It filters
 * the resource pools through the item's assignment restriction. The constructor hands the shared
 * values to the abstract base class and keeps the item, the minimum load per work slot and the
 * release time. Its getters report these values and a fixed Unstructured item type.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.AbstractItemSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnstructuredItemSchedulingProblem extends AbstractItemSchedulingProblem implements IUnstructuredItemSchedulingProblem {

	private final static Logger LOGGER = LoggerFactory.getLogger(UnstructuredItemSchedulingProblem.class);

	private final IUnstructuredItem unstructuredItem;

	/**
	 * Comes from the processing definition's minimum load per sprint and is stored here under this
	 * per-team, per-work-slot name.
	 */
	private final float minWorkUnitsPerTeamInWorkSlot;

	/**
	 * The item's causal release time is kept apart from the base lower bound, which the factory
	 * may already have raised to this value.
	 */
	private final int itemReleaseTime;

	/**
	 * The constructor is package-private, so code elsewhere goes through createInstance; the
	 * problem id passed to the base class is the item's id.
	 */
	UnstructuredItemSchedulingProblem(final IUnstructuredItem unstructuredItem, final Set<IMutableResourcePool> availableResourcePools,
			final int lowerTimeBound, final int upperTimeBound, final IRoadmapProblemStatistics projectStatistics, final float minWorkUnitsPerTeamInWorkSlot,
			final boolean stageTransitionEnforced, final int itemReleaseTime, final IEpisode legacyProjectEpisode, final boolean schedulingEnforced,
			final boolean planningHorizonReached) {
		super(unstructuredItem.getId(), lowerTimeBound, upperTimeBound, availableResourcePools, projectStatistics, stageTransitionEnforced, legacyProjectEpisode,
				schedulingEnforced, planningHorizonReached);
		this.unstructuredItem = unstructuredItem;
		this.minWorkUnitsPerTeamInWorkSlot = minWorkUnitsPerTeamInWorkSlot;
		this.itemReleaseTime = itemReleaseTime;
	}

	@Override
	public IAggregatedWorkPackage getWorkDemand() {
		return unstructuredItem.getWorkDemand();
	}

	@Override
	public float getMinWorkUnitsPerTeamInWorkSlot() {
		return minWorkUnitsPerTeamInWorkSlot;
	}

	@Override
	public int getCausalReleaseTime() {
		return itemReleaseTime;
	}

	@Override
	public ProcessingItemType getProcessingItemType() {
		return ProcessingItemType.Unstructured;
	}

	@Override
	public IProcessingItem getProcessingItem() {
		return unstructuredItem;
	}

	public static IUnstructuredItemSchedulingProblem createInstance(final IItemAssignmentProblem assignmentProblem,
			final Set<IMutableResourceGroup> mutableResourceGroups, final IRoadmapProblem problem) {
		// The effective lower bound is the later of release time and lower bound. For example,
		// release time 5 and lower bound 3 give 5, so nothing is scheduled before the item is
		// released.
		int problemLowerTimeBound = Math.max(assignmentProblem.getCausalReleaseTime(), assignmentProblem.getLowerTimeBound());
		IRoadmapProblemStatistics stats = problem.getRoadmapStatistics();
		float minLoadPerSprint = problem.getProcessingDefinition().getMinLoadPerSprint();
		// Only the pools that the item's assignment restriction allows from the given mutable
		// groups are offered to this problem.
		Set<IMutableResourcePool> availableResourcePools = assignmentProblem.getProcessingItem().getAssignmentRestriction()
				.filterMutableResourcePools(mutableResourceGroups);
		boolean stageTransitionEnforced = problem.getProcessingDefinition().isStageTransitionEnforced();
		boolean schedulingEnforced = assignmentProblem.isSchedulingEnforced();

		// The cast expects the assignment problem's processing item to be an IUnstructuredItem;
		// any other kind throws ClassCastException. The upper bound counts as reaching the
		// planning horizon when the assignment problem reports it as such.
		UnstructuredItemSchedulingProblem instance = new UnstructuredItemSchedulingProblem((IUnstructuredItem) assignmentProblem.getProcessingItem(),
				availableResourcePools, problemLowerTimeBound, assignmentProblem.getUpperTimeBound(), stats, minLoadPerSprint, stageTransitionEnforced,
				assignmentProblem.getCausalReleaseTime(), assignmentProblem.getProjectEpisode(), schedulingEnforced,
				assignmentProblem.isUpperTimeBoundPlanningHorizon());
		LOGGER.debug("created: {}", instance);
		return instance;
	}
}
