/*
 * Wraps a given list of team configurations and returns that same list reference, so later changes
 * to the caller's list show through.
 */
package com.alnono.roadmap.common.data.generator.teams;

import java.util.List;

/**
 * The given teams.
 */
public class TeamsConfiguration implements ITeamsConfiguration {

    private final List<ITeamConfiguration> teamConfigurations;

    public TeamsConfiguration(List<ITeamConfiguration> teamConfigurations) {
        this.teamConfigurations = teamConfigurations;
    }

    @Override
    public List<ITeamConfiguration> getTeamConfigurations() {
        return teamConfigurations;
    }
}
