/*
 * Exposes one time-bound work package as a partial scheduling problem by pairing it with an id,
 * project statistics and a project episode, which are returned as given, while every bound,
 * amount, resource-type and stage getter forwards to the wrapped package on each call.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

public class PartialUnstructuredItemStageProblem implements IPartialUnstructuredItemStageProblem {
	/**
	 * Stored as given; the constructor does no null or format checks on any argument.
	 */
	private final String id;
	/**
	 * Held by reference rather than copied, so any later change to this mutable package shows up
	 * in the delegating getters.
	 */
	private final MutableTimeBoundStageWorkPackage constrainedWorkPackage;
	private final IRoadmapProblemStatistics projectStatistics;
	/**
	 * Returned unchanged by getProjectEpisode; nothing in this class reads or adjusts it.
	 */
	private final IEpisode legacyProjectEpisode;

	/**
	 * Constructs a new object.
	 *
	 * @param id
	 *            the id of the partial problem
	 * @param workPackage
	 *            the time-bound work package to schedule
	 * @param projectStatistics
	 *            the project statistics to use as base
	 * @param legacyProjectEpisode
	 *            the project episode
	 */
	public PartialUnstructuredItemStageProblem(String id, MutableTimeBoundStageWorkPackage workPackage, IRoadmapProblemStatistics projectStatistics, IEpisode legacyProjectEpisode) {
		this.id = id;
		this.constrainedWorkPackage = workPackage;
		this.projectStatistics = projectStatistics;
		this.legacyProjectEpisode = legacyProjectEpisode;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getLowerTimeBound() {
		return constrainedWorkPackage.getLowerTimeBound();
	}

	@Override
	public float getMinimumWorkLoad() {
		// The interface's minimum work load is the package's minimum work amount under another
		// name.
		return constrainedWorkPackage.getMinWorkAmount();
	}

	@Override
	public IProcessingStage getProcessingStage() {
		return constrainedWorkPackage.getProcessingStage();
	}

	@Override
	public float getAmount() {
		return constrainedWorkPackage.getAmount();
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
		return constrainedWorkPackage.getPositiveTypeAmounts();
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return constrainedWorkPackage.getResourceTypes();
	}

	@Override
	public int getUpperTimeBound() {
		return constrainedWorkPackage.getUpperTimeBound();
	}

	@Override
	public IRoadmapProblemStatistics getProjectStatistics() {
		return projectStatistics;
	}

	@Override
	public float getEligibleWorkAmount() {
		// Forwarded like the other amounts, so its value is whatever the package reports at call
		// time.
		return constrainedWorkPackage.getEligibleWorkAmount();
	}

	@Override
	public IEpisode getProjectEpisode() {
		return legacyProjectEpisode;
	}
}
