/*
 * Draws stages and skills: a fixed number of stages, each with its own random skill count from an
 * inclusive range. Skill titles combine the stage index and the skill index, so they are distinct
 * across the whole settings. The result comes from SettingsConfiguration's builder, given only the
 * stage list.
 */
package com.alnono.roadmap.common.data.generator.rand.settings;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;
import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISkillConfiguration;
import com.alnono.roadmap.common.data.generator.settings.IStageConfiguration;
import com.alnono.roadmap.common.data.generator.settings.SettingsConfiguration;
import com.alnono.roadmap.common.data.generator.settings.SkillConfiguration;
import com.alnono.roadmap.common.data.generator.settings.StageConfiguration;

import java.util.List;

/**
 * A number of stages ("Stage 1", ...) with a random number of skills each ("Skill 1.1", ...).
 */
public class RandomizedSettingsConfiguration implements IRandomizedSettingsConfiguration {

    /**
     * An exact count, not a range: every draw has this many stages; 0 gives settings with no
     * stages and thus no skill titles for the teams.
     */
    private final int stages;
    private final int minSkills;
    private final int maxSkills;

    public static class Builder {

        private int stages;
        private int minSkills;
        private int maxSkills;

        public Builder stages(int stages) {
            this.stages = stages;
            return this;
        }

        public Builder withNumberOfSkillBetween(int minSkills, int maxSkills) {
            this.minSkills = minSkills;
            this.maxSkills = maxSkills;
            return this;
        }

        public RandomizedSettingsConfiguration build() {
            return new RandomizedSettingsConfiguration(stages, minSkills, maxSkills);
        }
    }

    private RandomizedSettingsConfiguration(int stages, int minSkills, int maxSkills) {
        this.stages = stages;
        this.minSkills = minSkills;
        this.maxSkills = maxSkills;
    }

    @Override
    public ISettingsConfiguration toSettingsConfiguration() {
        List<IStageConfiguration> stageConfigurations = Lists.newArrayList();
        for (int stage = 1; stage <= stages; stage++) {
            List<ISkillConfiguration> skills = Lists.newArrayList();
            // Drawn per stage, so stages differ: with bounds 1 and 3 one stage may get 1 skill and
            // the next 3; if maxSkills is not above minSkills each stage gets exactly minSkills.
            int skillCount = RandomRange.between(minSkills, maxSkills);
            for (int skill = 1; skill <= skillCount; skill++) {
                // Stage 2, skill 3 gives Skill 2.3; the stage prefix keeps titles unique, so the
                // flat title list gathered across stages has no repeats.
                skills.add(new SkillConfiguration("Skill " + stage + "." + skill));
            }
            stageConfigurations.add(new StageConfiguration("Stage " + stage, skills));
        }
        // Only the stage list is passed; the other settings values come from that builder, not
        // from this class.
        return new SettingsConfiguration.Builder(stageConfigurations).build();
    }
}
