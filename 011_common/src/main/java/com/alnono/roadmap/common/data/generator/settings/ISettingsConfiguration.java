package com.alnono.roadmap.common.data.generator.settings;

import java.util.List;

/**
 * The settings of a generated plan: its stages with their skills and the plan configuration values.
 */
public interface ISettingsConfiguration {

	List<IStageConfiguration> getStageConfigurations();

	boolean isSprintWarningsEnabled();

	boolean isSprintConstraintEnabled();

	long getMinimumWorkLoadForUnstructuredEpics();

	long getMaxAssignableResourcesPerStory();

	String getPlanningUnit();
}
