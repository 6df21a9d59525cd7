/*
 * Draws one resource with abilities on a random subset of the given skill titles. It shuffles a
 * copy of the titles and takes a prefix whose length comes from an inclusive range, capped at the
 * list size. Each picked skill gets the same full ability value.
 */
package com.alnono.roadmap.common.data.generator.rand.teams;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;
import com.alnono.roadmap.common.data.generator.teams.AbilityConfiguration;
import com.alnono.roadmap.common.data.generator.teams.IAbilityConfiguration;
import com.alnono.roadmap.common.data.generator.teams.IResourceConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ResourceConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A resource with full ability on a random number of the plan's skills.
 */
public class RandomizedResourceConfiguration {

    /**
     * Every ability gets this value; no partial abilities are drawn.
     */
    private static final Double FULL_ABILITY = 100.0;

    private final int minSkills;
    private final int maxSkills;

    public static class Builder {

        private int minSkills;
        private int maxSkills;

        public Builder withNumberOfSkillsBetween(int minSkills, int maxSkills) {
            this.minSkills = minSkills;
            this.maxSkills = maxSkills;
            return this;
        }

        public RandomizedResourceConfiguration build() {
            return new RandomizedResourceConfiguration(minSkills, maxSkills);
        }
    }

    private RandomizedResourceConfiguration(int minSkills, int maxSkills) {
        this.minSkills = minSkills;
        this.maxSkills = maxSkills;
    }

    public IResourceConfiguration toResourceConfiguration(String title, List<String> skillTitles) {
        // A copy is shuffled so the caller's list, passed unchanged to every resource of the plan,
        // keeps its order.
        List<String> shuffled = Lists.newArrayList(skillTitles);
        Collections.shuffle(shuffled);
        // Capped at the list size so subList stays in range: bounds 2 and 5 against 3 skills give
        // at most 3, and an empty list gives no abilities.
        int skillCount = Math.min(RandomRange.between(minSkills, maxSkills), shuffled.size());
        Set<IAbilityConfiguration> abilities = Sets.newHashSet();
        // The first skillCount entries of the shuffled copy are distinct positions, so a random
        // subset is picked without drawing the same position twice.
        for (String skillTitle : shuffled.subList(0, skillCount)) {
            abilities.add(new AbilityConfiguration(skillTitle, FULL_ABILITY));
        }
        return new ResourceConfiguration(title, abilities);
    }
}
