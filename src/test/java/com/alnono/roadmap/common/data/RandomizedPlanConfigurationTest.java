/*
 * Configures the random generator through nested builders, with some ranges pinned to one value
 * (skills per resource, stories per epic, release length) and others left open, turns it into a
 * plan configuration and checks the generated stages, teams, releases and epics against those
 * bounds. Open ranges are checked as inclusive bounds and pinned values are compared exactly, so
 * the test holds whatever the random draws are.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnono.roadmap.common.data.generator.IPlanGeneratorConfiguration;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomizedPlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStoryConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedUnstructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.RandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedResourceConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.RandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISkillConfiguration;
import com.alnono.roadmap.common.data.generator.settings.IStageConfiguration;
import com.alnono.roadmap.common.data.generator.teams.IAbilityConfiguration;
import com.alnono.roadmap.common.data.generator.teams.IResourceConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ITeamConfiguration;
import com.alnono.roadmap.common.data.generator.time.IReleaseConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * The random plan generator draws a plan within the configured ranges.
 */
public class RandomizedPlanConfigurationTest {

    @Test
    public void randomPlanStaysWithinTheConfiguredRanges() {
        // A fixed start, so the release boundaries can be computed from it below.
        DateTime start = new DateTime(2020, 1, 1, 0, 0);
        // Two stages of 1 to 3 skills, two teams of 1 to 2 resources with exactly one skill each,
        // three releases of 5 days, and four epics, all structured, with two stories each
        // estimated between 1 and 3.
        IPlanGeneratorConfiguration plan = new RandomizedPlanConfiguration.Builder()
                .withSettingsConfiguration(new RandomizedSettingsConfiguration.Builder().stages(2).withNumberOfSkillBetween(1, 3).build())
                .withTeamsConfiguration(new RandomizedTeamsConfiguration.Builder().withTeamsCount(2)
                        .withResourceConfiguration(new RandomizedTeamConfiguration.Builder().withResourceCountBetween(1, 2)
                                .withResourceConfiguration(new RandomizedResourceConfiguration.Builder().withNumberOfSkillsBetween(1, 1).build())
                                .build())
                        .build())
                .withTimePlanConfiguration(new RandomizedTimePlanConfiguration.Builder().withReleaseCount(3)
                        .withReleaseDurationInDaysBetween(5, 5).withStartDate(start).build())
                .withBacklogConfiguration(new RandomizedBacklogConfiguration.Builder().withEpicCount(4).withStructuredEpicPercentage(100)
                        .withStructuredEpicConfiguration(new RandomizedStructuredEpicConfiguration.Builder().withStoryCountBetween(2, 2)
                                .withStoryConfiguration(new RandomizedStoryConfiguration.Builder().withOverallEstimationBetweeen(1, 3).build())
                                .build())
                        .withUnstructuredEpicConfiguration(new RandomizedUnstructuredEpicConfiguration.Builder().withOverallEstimationBetween(1, 3).build())
                        .build())
                .build()
                .toPlanConfiguration();

        // Titles of all generated skills, gathered so each resource ability can be matched against
        // them.
        Set<String> skills = new HashSet<String>();
        List<IStageConfiguration> stages = plan.getSettingsConfiguration().getStageConfigurations();
        assertEquals(2, stages.size());
        for (IStageConfiguration stage : stages) {
            // Both ends are inclusive, matching the range 1 to 3 given to the settings builder.
            assertTrue(stage.getSkillConfigurations().size() >= 1 && stage.getSkillConfigurations().size() <= 3);
            for (ISkillConfiguration skill : stage.getSkillConfigurations()) {
                skills.add(skill.getTitle());
            }
        }

        List<ITeamConfiguration> teams = plan.getTeamsConfiguration().getTeamConfigurations();
        assertEquals(2, teams.size());
        for (ITeamConfiguration team : teams) {
            assertTrue(team.getResourceConfigurations().size() >= 1 && team.getResourceConfigurations().size() <= 2);
            for (IResourceConfiguration resource : team.getResourceConfigurations()) {
                // The range 1 to 1 pins every resource to exactly one ability.
                assertEquals(1, resource.getAbilityConfigurations().size());
                for (IAbilityConfiguration ability : resource.getAbilityConfigurations()) {
                    // An ability must name a skill drawn for one of the stages.
                    assertTrue(skills.contains(ability.getTitle()));
                }
            }
        }

        List<IReleaseConfiguration> releases = plan.getTimePlanConfiguration().getDefaultStreamReleaseConfigurations();
        assertEquals(3, releases.size());
        // The releases are expected back to back: days 0 to 5, 5 to 10, then 10 to 15 after the
        // start, so the third starts 10 days and ends 15 days after it; the dates are optional
        // millisecond values unboxed for the comparison.
        assertEquals(start.plusDays(10).getMillis(), (long) releases.get(2).getStartDate().get());
        assertEquals(start.plusDays(15).getMillis(), (long) releases.get(2).getEndDate().get());

        List<IBacklogConfiguration.IItemConfiguration> epics = plan.getBacklogConfiguration().getEpicConfigurations();
        assertEquals(4, epics.size());
        // With the structured share at 100, every epic is expected to carry exactly two child
        // stories.
        for (IBacklogConfiguration.IItemConfiguration epic : epics) {
            assertEquals(2, epic.getChildConfigurations().size());
            // Only the first story's estimate is checked against the range 1 to 3.
            double estimate = epic.getChildConfigurations().get(0).getEstimate().get();
            assertTrue(estimate >= 1 && estimate <= 3);
        }
    }
}
