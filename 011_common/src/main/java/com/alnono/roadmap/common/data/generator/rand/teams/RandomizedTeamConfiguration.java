/*
 * Draws one team with a random number of members from an inclusive range. Each member is drawn by
 * the resource configuration with the same skill titles and a title derived from the team's.
 */
package com.alnono.roadmap.common.data.generator.rand.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;
import com.alnono.roadmap.common.data.generator.teams.IResourceConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ITeamConfiguration;
import com.alnono.roadmap.common.data.generator.teams.TeamConfiguration;

import java.util.List;

/**
 * A team with a random number of random resources.
 */
public class RandomizedTeamConfiguration {

    /**
     * Inclusive bounds on team size; if maxResources is not above minResources the team has
     * exactly minResources members.
     */
    private final int minResources;
    private final int maxResources;
    private final RandomizedResourceConfiguration resourceConfiguration;

    public static class Builder {

        private int minResources;
        private int maxResources;
        private RandomizedResourceConfiguration resourceConfiguration;

        public Builder withResourceCountBetween(int minResources, int maxResources) {
            this.minResources = minResources;
            this.maxResources = maxResources;
            return this;
        }

        public Builder withResourceConfiguration(RandomizedResourceConfiguration resourceConfiguration) {
            this.resourceConfiguration = resourceConfiguration;
            return this;
        }

        public RandomizedTeamConfiguration build() {
            return new RandomizedTeamConfiguration(minResources, maxResources, resourceConfiguration);
        }
    }

    private RandomizedTeamConfiguration(int minResources, int maxResources,
            RandomizedResourceConfiguration resourceConfiguration) {
        this.minResources = minResources;
        this.maxResources = maxResources;
        this.resourceConfiguration = resourceConfiguration;
    }

    /**
     * skillTitles goes unchanged to every member; each member shuffles its own copy, so members
     * get independent skill subsets.
     */
    public ITeamConfiguration toTeamConfiguration(String title, List<String> skillTitles) {
        List<IResourceConfiguration> resources = Lists.newArrayList();
        // Drawn per team, e.g. bounds 3 and 5 give 3, 4 or 5 members; a count of 0 gives a team
        // with an empty resource list.
        int resourceCount = RandomRange.between(minResources, maxResources);
        for (int resource = 1; resource <= resourceCount; resource++) {
            // Member titles include the team title, e.g. Team 2 member 1, so they stay distinct
            // across teams.
            resources.add(resourceConfiguration.toResourceConfiguration(title + " member " + resource, skillTitles));
        }
        return new TeamConfiguration(title, resources);
    }
}
