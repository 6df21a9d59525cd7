/*
 * Bundles what is needed to schedule one unstructured item: its work demand, the resource pools it
 * may draw from, its time window, a minimum work amount per team and work slot, and its release
 * time. The shared fields go to the abstract base class, while this class keeps the item, the
 * minimum work amount and the release time and answers the item-specific getters from them.
 * createInstance derives every value from an item assignment problem and the overall roadmap
 * problem, then logs the new instance at debug level.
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

	private static final Logger LOGGER = LoggerFactory.getLogger(UnstructuredItemSchedulingProblem.class);

	private final IUnstructuredItem unstructuredItem;
	private final double minWorkUnitsPerTeamInWorkSlot;
	private final int itemReleaseTime;

	/**
	 * The item's id becomes the problem id in the base class, so the problem and its item share
	 * one identifier.
	 */
	UnstructuredItemSchedulingProblem(IUnstructuredItem unstructuredItem,
			Set<IMutableResourcePool> availableResourcePools, int lowerTimeBound, int upperTimeBound,
			IRoadmapProblemStatistics projectStatistics, double minWorkUnitsPerTeamInWorkSlot,
			boolean stageTransitionEnforced, int itemReleaseTime, IEpisode legacyProjectEpisode,
			boolean schedulingEnforced) {
		super(unstructuredItem.getId(), lowerTimeBound, upperTimeBound, availableResourcePools, projectStatistics,
				stageTransitionEnforced, legacyProjectEpisode, schedulingEnforced);
		this.unstructuredItem = unstructuredItem;
		this.minWorkUnitsPerTeamInWorkSlot = minWorkUnitsPerTeamInWorkSlot;
		this.itemReleaseTime = itemReleaseTime;
	}

	@Override
	public IAggregatedWorkPackage getWorkDemand() {
		return unstructuredItem.getWorkDemand();
	}

	@Override
	public double getMinWorkUnitsPerTeamInWorkSlot() {
		return minWorkUnitsPerTeamInWorkSlot;
	}

	/**
	 * Returns the release time as it was passed in, not the clamped lower bound; with release 5
	 * and an assignment lower bound of 8, the lower time bound is 8 but this still returns 5.
	 */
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

	public static IUnstructuredItemSchedulingProblem createInstance(IItemAssignmentProblem assignmentProblem,
			Set<IMutableResourceGroup> mutableResourceGroups, IRoadmapProblem problem) {
		// The window starts at the later of release time and lower bound, so it never opens before
		// the item is released; release 12 with lower bound 10 gives 12.
		int problemLowerTimeBound = Math.max(assignmentProblem.getCausalReleaseTime(),
				assignmentProblem.getLowerTimeBound());

		IRoadmapProblemStatistics stats = problem.getRoadmapStatistics();
		// The processing definition's minimum load per sprint is what the constructor stores as
		// minWorkUnitsPerTeamInWorkSlot.
		double minLoadPerSprint = problem.getProcessingDefinition().getMinLoadPerSprint();
		// Only the pools that the item's assignment restriction yields from the given groups
		// become available to this problem.
		Set<IMutableResourcePool> availableResourcePools = assignmentProblem.getProcessingItem()
				.getAssignmentRestriction().getMutableResourcePools(mutableResourceGroups);
		boolean stageTransitionEnforced = problem.getProcessingDefinition().isStageTransitionEnforced();
		boolean schedulingEnforced = assignmentProblem.isSchedulingEnforced();

		// The cast throws ClassCastException if the assignment problem's processing item is not an
		// IUnstructuredItem; the unclamped release time is passed as well, separate from the
		// clamped lower bound.
		UnstructuredItemSchedulingProblem instance = new UnstructuredItemSchedulingProblem(
				(IUnstructuredItem) assignmentProblem.getProcessingItem(), availableResourcePools,
				problemLowerTimeBound, assignmentProblem.getUpperTimeBound(), stats, minLoadPerSprint,
				stageTransitionEnforced, assignmentProblem.getCausalReleaseTime(), assignmentProblem.getProjectEpisode(),
				schedulingEnforced);

		LOGGER.debug("created: {}", instance);
		return instance;
	}

}
