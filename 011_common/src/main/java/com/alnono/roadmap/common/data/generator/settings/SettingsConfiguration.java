/*
 * Holds the settings for plan generation in final fields, and they can only be created through the
 * nested Builder. The caller gives the Builder the stage configurations, overrides any defaults
 * with the with-methods, and then calls build, which passes the Builder's current values to the
 * private constructor. Only the planning unit is validated; the boolean and numeric settings are
 * taken as given.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;

import java.util.List;

public class SettingsConfiguration implements ISettingsConfiguration {

	private final List<IStageConfiguration> stageConfigurations;
	private final boolean sprintWarningsEnabled;
	private final boolean sprintConstraintsEnabled;
	private final long minimumWorkLoadForUnstructuredEpics;
	private final long maxAssignableResourcesPerStory;
	private final String planningUnit;

	/**
	 * Any setting that is not overridden keeps its default: sprint warnings off, sprint
	 * constraints on, a minimum workload of 5 for unstructured epics, at most 5 resources per
	 * story, and the DAYS planning unit in its string form.
	 */
	public static class Builder {

		private final List<IStageConfiguration> stageConfigurations;
		private boolean sprintWarningsEnabled = false;
		private boolean sprintConstraintsEnabled = true;
		private long minimumWorkLoadForUnstructuredEpics = 5;
		private long maxAssignableResourcesPerStory = 5;
		private String planningUnit = PlanningUnit.DAYS.toString();

		/**
		 * The list reference is kept without copying, so later changes to the caller's list show
		 * through every instance built from this Builder.
		 */
		public Builder(List<IStageConfiguration> stageConfigurations) {
			this.stageConfigurations = stageConfigurations;
		}

		public Builder withSprintWarningsEnabled(boolean sprintWarningsEnabled) {
			this.sprintWarningsEnabled = sprintWarningsEnabled;
			return this;
		}

		public Builder withSprintConstraintsEnabled(boolean sprintConstraintsEnabled) {
			this.sprintConstraintsEnabled = sprintConstraintsEnabled;
			return this;
		}

		/**
		 * Neither this setter nor build checks the range, so zero or negative values reach the
		 * configuration unchanged; the same holds for the resources-per-story setter below.
		 */
		public Builder withMinimumWorkLoadForUnstructuredEpics(long minWorkLoadForUnstructuredEpics) {
			this.minimumWorkLoadForUnstructuredEpics = minWorkLoadForUnstructuredEpics;
			return this;
		}

		public Builder withMaxAssignableResourcesPerStory(long maxAssignableResourcesPerStory) {
			this.maxAssignableResourcesPerStory = maxAssignableResourcesPerStory;
			return this;
		}

		/**
		 * Only the string forms of DAYS or HOURS are accepted. Any other value, including null
		 * because equals returns false for it, makes checkArgument throw IllegalArgumentException
		 * and leaves the earlier unit in place.
		 */
		public Builder withPlanningUnit(String planningUnit) {
			Preconditions.checkArgument(PlanningUnit.DAYS.toString().equals(planningUnit)
					|| PlanningUnit.HOURS.toString().equals(planningUnit));
			this.planningUnit = planningUnit;
			return this;
		}

		/**
		 * Each call creates a new instance from the current values, so one Builder can produce
		 * several configurations that all share the same stage list.
		 */
		public SettingsConfiguration build() {
			return new SettingsConfiguration(stageConfigurations, sprintWarningsEnabled, sprintConstraintsEnabled, minimumWorkLoadForUnstructuredEpics, maxAssignableResourcesPerStory, planningUnit);
		}

	}

	private SettingsConfiguration(List<IStageConfiguration> stageConfigurations, boolean sprintWarningsEnabled, boolean sprintConstraintsEnabled,
								  long minimumWorkLoadForUnstructuredEpics, long maxAssignableResourcesPerStory, String planningUnit) {
		this.stageConfigurations = stageConfigurations;
		this.sprintWarningsEnabled = sprintWarningsEnabled;
		this.sprintConstraintsEnabled = sprintConstraintsEnabled;
		this.minimumWorkLoadForUnstructuredEpics = minimumWorkLoadForUnstructuredEpics;
		this.maxAssignableResourcesPerStory = maxAssignableResourcesPerStory;
		this.planningUnit = planningUnit;
	}

	/**
	 * Returns the stored list itself, so callers see the same list the Builder was given.
	 */
	@Override
	public List<IStageConfiguration> getStageConfigurations() {
		return stageConfigurations;
	}

	@Override
	public boolean isSprintWarningsEnabled() {
		return sprintWarningsEnabled;
	}

	@Override
	public boolean isSprintConstraintEnabled() {
		return sprintConstraintsEnabled;
	}

	@Override
	public long getMinimumWorkLoadForUnstructuredEpics() {
		return minimumWorkLoadForUnstructuredEpics;
	}

	@Override
	public long getMaxAssignableResourcesPerStory() {
		return maxAssignableResourcesPerStory;
	}

	@Override
	public String getPlanningUnit() {
		return planningUnit;
	}

}
