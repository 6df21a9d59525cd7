package com.alnono.roadmap.common.data.generator.teams;

import java.util.List;

/**
 * The teams of a generated plan.
 */
public interface ITeamsConfiguration {

	List<ITeamConfiguration> getTeamConfigurations();
}
