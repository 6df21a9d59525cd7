/*
 * Settings for processing work: the stage list, a per-stage resource cap, a minimum sprint load,
 * two flags and a planning horizon.
 */
package com.alnono.roadmap.scheduling.data.processing;

import java.util.List;

public interface IProcessingDefinition {

	List<IProcessingStage> getProcessingStages();

	int getMaxResourcesPerStage();

	/*
	 * Minimal load per sprint.
	 */
	float getMinLoadPerSprint();

	boolean isStageTransitionEnforced();

	boolean isSyncDependeeStartEnabled();

	int getPlanningHorizon();
}
