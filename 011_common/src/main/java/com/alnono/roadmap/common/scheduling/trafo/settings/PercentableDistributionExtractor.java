/*
 * Maps each percentable to a fractional share: explicit percentages are kept, and the remainder of
 * 1.0 is split evenly across items without one.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IPercentable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

abstract class PercentableDistributionExtractor
{

    static <T extends IPercentable> Map<T, Double> createPercentageMap(Collection<? extends T> percentables)
    {
        Map<T, Double> skillPercMap = Maps.newHashMap();
        Set<T> skillsWithNoPercentage = Sets.newHashSet();

        float setPercentageSum = 0f;
        for (T skill : percentables) {
            Double percentage = skill.getPercentage();
            // With exactly one item, its own percentage is ignored, so it falls through and
            // receives the whole 1.0.
            if (percentage != null && percentables.size() != 1) {
                skillPercMap.put(skill, percentage);
                setPercentageSum += percentage;
            } else {
                skillsWithNoPercentage.add(skill);
            }
        }

        // Clamped at zero when explicit values sum past 1.0. For example, 0.3 and 0.5 set with two
        // unset items gives 0.1 each.
        double unassignedPercentages = Math.max(0, 1.0 - setPercentageSum);
        double defaultAssignment = unassignedPercentages / skillsWithNoPercentage.size();
        for (T skill : skillsWithNoPercentage) {
            skillPercMap.put(skill, defaultAssignment);
        }
        return skillPercMap;
    }

}
