/*
 * Draws a fixed number of teams, Team 1 to Team n, all from the same team configuration and with
 * the same skill titles.
 */
package com.alnono.roadmap.common.data.generator.rand.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.teams.ITeamConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ITeamsConfiguration;
import com.alnono.roadmap.common.data.generator.teams.TeamsConfiguration;

import java.util.List;

/**
 * A number of random teams ("Team 1", ...).
 */
public class RandomizedTeamsConfiguration {

    /**
     * An exact count, not a range; only team sizes and abilities vary between draws.
     */
    private final int teams;
    private final RandomizedTeamConfiguration teamConfiguration;

    public static class Builder {

        private int teams;
        private RandomizedTeamConfiguration teamConfiguration;

        public Builder withTeamsCount(int teams) {
            this.teams = teams;
            return this;
        }

        /**
         * Sets the team configuration used for every team.
         */
        public Builder withResourceConfiguration(RandomizedTeamConfiguration teamConfiguration) {
            this.teamConfiguration = teamConfiguration;
            return this;
        }

        public RandomizedTeamsConfiguration build() {
            return new RandomizedTeamsConfiguration(teams, teamConfiguration);
        }
    }

    private RandomizedTeamsConfiguration(int teams, RandomizedTeamConfiguration teamConfiguration) {
        this.teams = teams;
        this.teamConfiguration = teamConfiguration;
    }

    /**
     * Called with the skill titles of the current settings draw; a count of 0 or less gives an
     * empty teams configuration.
     */
    public ITeamsConfiguration toTeamsConfiguration(List<String> skillTitles) {
        List<ITeamConfiguration> teamConfigurations = Lists.newArrayList();
        for (int team = 1; team <= teams; team++) {
            teamConfigurations.add(teamConfiguration.toTeamConfiguration("Team " + team, skillTitles));
        }
        return new TeamsConfiguration(teamConfigurations);
    }
}
