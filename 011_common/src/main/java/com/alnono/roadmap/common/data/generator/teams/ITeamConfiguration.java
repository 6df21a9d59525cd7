/*
 * Describes one team to generate: its title, planning mode and resource configurations.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.entities.people.PlanningMode;

import java.util.List;

public interface ITeamConfiguration {

	String getTitle();

	List<IResourceConfiguration> getResourceConfigurations();

	PlanningMode getPlanningMode();

}
