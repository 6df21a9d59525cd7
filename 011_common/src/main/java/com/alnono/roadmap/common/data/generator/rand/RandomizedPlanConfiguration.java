/*
 * Draws a complete plan generator configuration from four randomized parts, each set through the
 * builder. toPlanConfiguration draws the settings first. It then gathers the skill titles of all
 * stages in stage order and hands them to the teams part, so resource abilities name only skills
 * of that same draw. The time plan and the backlog are drawn without any input from the settings.
 * Each call asks every part for a new draw, so two calls give different plans in general.
 */
package com.alnono.roadmap.common.data.generator.rand;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.IPlanGeneratorConfiguration;
import com.alnono.roadmap.common.data.generator.PlanGeneratorConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.IRandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.IRandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.IRandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISkillConfiguration;
import com.alnono.roadmap.common.data.generator.settings.IStageConfiguration;

import java.util.List;

/**
 * A random plan: random stages and skills, teams whose resources have abilities on some of these skills,
 * releases and a backlog.
 */
public class RandomizedPlanConfiguration implements IRandomizedPlanConfiguration {

    /**
     * Drawn first on every call, because the teams draw needs the skill titles this part produces.
     */
    private final IRandomizedSettingsConfiguration settingsConfiguration;
    /**
     * Unlike the other three parts, this one takes input: the skill titles of the current settings
     * draw, passed in toPlanConfiguration.
     */
    private final RandomizedTeamsConfiguration teamsConfiguration;
    private final IRandomizedTimePlanConfiguration timePlanConfiguration;
    private final IRandomizedBacklogConfiguration backlogConfiguration;

    /**
     * Collects the four parts without checks, so every part must be set before
     * toPlanConfiguration, which calls each of them directly.
     */
    public static class Builder {

        private IRandomizedSettingsConfiguration settingsConfiguration;
        private RandomizedTeamsConfiguration teamsConfiguration;
        private IRandomizedTimePlanConfiguration timePlanConfiguration;
        private IRandomizedBacklogConfiguration backlogConfiguration;

        public Builder withSettingsConfiguration(IRandomizedSettingsConfiguration settingsConfiguration) {
            this.settingsConfiguration = settingsConfiguration;
            return this;
        }

        public Builder withTeamsConfiguration(RandomizedTeamsConfiguration teamsConfiguration) {
            this.teamsConfiguration = teamsConfiguration;
            return this;
        }

        public Builder withTimePlanConfiguration(IRandomizedTimePlanConfiguration timePlanConfiguration) {
            this.timePlanConfiguration = timePlanConfiguration;
            return this;
        }

        public Builder withBacklogConfiguration(IRandomizedBacklogConfiguration backlogConfiguration) {
            this.backlogConfiguration = backlogConfiguration;
            return this;
        }

        public RandomizedPlanConfiguration build() {
            return new RandomizedPlanConfiguration(settingsConfiguration, teamsConfiguration, timePlanConfiguration,
                    backlogConfiguration);
        }
    }

    private RandomizedPlanConfiguration(IRandomizedSettingsConfiguration settingsConfiguration,
            RandomizedTeamsConfiguration teamsConfiguration, IRandomizedTimePlanConfiguration timePlanConfiguration,
            IRandomizedBacklogConfiguration backlogConfiguration) {
        this.settingsConfiguration = settingsConfiguration;
        this.teamsConfiguration = teamsConfiguration;
        this.timePlanConfiguration = timePlanConfiguration;
        this.backlogConfiguration = backlogConfiguration;
    }

    @Override
    public IPlanGeneratorConfiguration toPlanConfiguration() {
        // Drawn once per call; the same settings object both goes into the result and supplies the
        // skill titles, so teams and settings agree.
        ISettingsConfiguration settings = settingsConfiguration.toSettingsConfiguration();
        // the abilities of the resources are drawn from the skills of the plan
        List<String> skillTitles = Lists.newArrayList();
        // Titles are collected flat across stages in order, e.g. stages with skills 1.1, 1.2 and
        // 2.1 give [Skill 1.1, Skill 1.2, Skill 2.1]; the list keeps any repeated title as it
        // comes.
        for (IStageConfiguration stage : settings.getStageConfigurations()) {
            for (ISkillConfiguration skill : stage.getSkillConfigurations()) {
                skillTitles.add(skill.getTitle());
            }
        }
        // Teams are drawn only after the skill list is complete, while the time plan and backlog
        // draws use nothing from the settings.
        return new PlanGeneratorConfiguration(settings, teamsConfiguration.toTeamsConfiguration(skillTitles),
                timePlanConfiguration.toTimePlanConfiguration(), backlogConfiguration.toBacklogConfiguration());
    }
}
