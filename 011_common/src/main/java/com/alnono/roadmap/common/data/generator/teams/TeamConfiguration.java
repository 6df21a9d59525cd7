/*
 * Holds a team's title, planning mode and resource list as given, and the getters return them
 * unchanged.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.entities.people.PlanningMode;

import java.util.List;

public class TeamConfiguration implements ITeamConfiguration {

	private final String title;
	private final PlanningMode planningMode;
	private final List<IResourceConfiguration> resourceConfigurations;

	/**
	 * The two-argument form sets the planning mode to PlanningMode.Scrum.
	 */
	public TeamConfiguration(String title, List<IResourceConfiguration> resourceConfigurations) {
		this(title, PlanningMode.Scrum, resourceConfigurations);
	}

	/**
	 * Values are stored without checks or copying, so a null mode or list comes back as null, and
	 * later changes to the caller's list remain visible.
	 */
	public TeamConfiguration(String title, PlanningMode planningMode, List<IResourceConfiguration> resourceConfigurations) {
		this.title = title;
		this.planningMode = planningMode;
		this.resourceConfigurations = resourceConfigurations;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<IResourceConfiguration> getResourceConfigurations() {
		return resourceConfigurations;
	}

	@Override
	public PlanningMode getPlanningMode() {
		return planningMode;
	}

}
