/*
 * Implementation of IProcessingDefinition whose constructor validates and stores the stage list
 * and settings, and whose getters return them unchanged. Only the stage list and the planning
 * horizon are checked. maxResourcesPerStage and minLoadPerSprint are accepted at any value,
 * including zero or negative.
 */
package com.alnono.roadmap.scheduling.data.processing;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A sequence of {@link ProcessingStage}s describing how work items are
 * processed by {@link ProcessingStage}s.
 */
@Immutable
public class ProcessingDefinition
implements IProcessingDefinition
{

	private final List<IProcessingStage> processingStages;

	private final int maxResourcesPerStage;

	private final float minLoadPerSprint;

	private final boolean stageTransitionEnforced;

	private final boolean syncDependeeStartEnabled;

	private final int planningHorizon;

	public ProcessingDefinition(List<IProcessingStage> processingStages,
		int maxResourcesPerStage, float minLoadPerSprint,
		boolean stageTransitionEnforced, boolean syncDependeeStartEnabled,
		int planningHorizon)
	{
		// A null list throws a NullPointerException, and an empty list or a negative horizon
		// throws an IllegalArgumentException. As a result, at least one stage always exists and
		// the horizon is zero or more; a horizon of 0 passes.
		Preconditions.checkNotNull(processingStages, "stage list must not be null");
		Preconditions.checkArgument(!processingStages.isEmpty(), "stage list must not be empty");
		Preconditions.checkArgument(planningHorizon >= 0, "planning horizon must not be negative");

		// This is a read-only view rather than a copy: getProcessingStages cannot be used to alter
		// the list, but later changes to the caller's list remain visible.
		this.processingStages = Collections.unmodifiableList(processingStages);
		this.maxResourcesPerStage = maxResourcesPerStage;
		this.minLoadPerSprint = minLoadPerSprint;
		this.stageTransitionEnforced = stageTransitionEnforced;
		this.syncDependeeStartEnabled = syncDependeeStartEnabled;
		this.planningHorizon = planningHorizon;
	}

	@Override
	public List<IProcessingStage> getProcessingStages()
	{
		return processingStages;
	}

	@Override
	public int getMaxResourcesPerStage()
	{
		return maxResourcesPerStage;
	}

	@Override
	public float getMinLoadPerSprint() {

		return minLoadPerSprint;
	}

	@Override
	public boolean isStageTransitionEnforced()
	{
		return stageTransitionEnforced;
	}

	@Override
	public boolean isSyncDependeeStartEnabled()
	{
		return syncDependeeStartEnabled;
	}

	@Override
	public int getPlanningHorizon() {
		return planningHorizon;
	}

	@Override
	public String toString() {
		// Joins the stages with commas using each stage's toString; syncDependeeStartEnabled does
		// not appear in the text.
		return "ProcessingDefinition [processingStages="
			+ Joiner.on(",").join(processingStages) + ", maxResourcesPerStage="
			+ maxResourcesPerStage + ", minLoadPerSprint=" + minLoadPerSprint
			+ ", stageTransitionEnforced=" + stageTransitionEnforced
			+ ", planningHorizon= " + planningHorizon + "]";
	}
}
