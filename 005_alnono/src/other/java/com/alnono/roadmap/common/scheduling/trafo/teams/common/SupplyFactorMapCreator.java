/*
 * Computes a person's supply factors, giving a factor of 1 to each resource type the person can
 * work on. Skills come from the skill mapping and stages from the stage mapping, and each is
 * looked up by id among the person's abilities. Only abilities with a positive value contribute.
 * The filled map goes to ImmutableNonEmptyPosDoublesHashMap.tryCreate, which decides the returned
 * Optional.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmUtils;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class SupplyFactorMapCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupplyFactorMapCreator.class);

    /**
     * The one factor given to every type the person covers; the ability value does not grade it.
     */
    static final double STANDARD_FACTOR = 1d;

    public Optional<IImmutableNonEmptyPosDoubleMap<IResourceType>> createSupplyMap(IPerson person,
            IResourceTypeMapping resourceTypeMapping) {

        LOGGER.debug("create supply map for person: {}", person);
        
        Map<IResourceType, Double> supplyMap = Maps.newHashMap();

        // With no resource types at all, the map holds only ResourceType.DUMMY_TYPE with factor 1,
        // and the skill and stage loops are skipped.
        if (resourceTypeMapping.isEmpty()) {
            supplyMap.put(ResourceType.DUMMY_TYPE, STANDARD_FACTOR);
            return ImmutableNonEmptyPosDoublesHashMap.tryCreate(supplyMap);
        }

        BiMap<ISkill, IResourceType> skillToTypeBiMap = resourceTypeMapping.getSkillTypeMapping();

        for (Map.Entry<ISkill, IResourceType> entry : skillToTypeBiMap.entrySet()) {
            ISkill skill = entry.getKey();
            Optional<IAbility> abilityForSkill = person.getAbilityForSkill(skill.getId());

            if (abilityForSkill.isPresent()) {
                Double abilityValue = abilityForSkill.get().getAbilityValue();
                double workFactor = getWorkFactor(abilityValue);
                // A skill with no ability, a null value or a value of zero or less adds no entry,
                // so the person supplies nothing of that type.
                if (workFactor > 0d) {
                    // Looking up by skill yields the same type as entry.getValue().
                    supplyMap.put(skillToTypeBiMap.get(skill), workFactor);
                }
            }
        }

        BiMap<IStage, IResourceType> stageTypeMapping = resourceTypeMapping.getStageTypeMapping();
        BiMap<IStage, IResourceType> stageToTypeBiMap = stageTypeMapping;

        // Stage types follow the same rule, matched through getAbilityForStage instead.
        for (Map.Entry<IStage, IResourceType> entry : stageToTypeBiMap.entrySet()) {
            IStage stage = entry.getKey();
            Optional<IAbility> abilityForStage = person.getAbilityForStage(stage.getId());

            if (abilityForStage.isPresent()) {
                Double abilityValue = abilityForStage.get().getAbilityValue();
                double workFactor = getWorkFactor(abilityValue);
                if (workFactor > 0d) {
                    supplyMap.put(stageToTypeBiMap.get(stage), workFactor);
                }
            }
        }

        LOGGER.debug("created supply factor map: {}", RmUtils.toString(supplyMap));
        
        // If no ability qualified, the map is still empty when it is handed to tryCreate.
        return ImmutableNonEmptyPosDoublesHashMap.tryCreate(supplyMap);
    }

    private double getWorkFactor(Double abilityValue) {
        // Maps an ability of 0.5 or 3 to 1.0, and null, 0 or -1 to 0.
        return abilityValue == null || abilityValue <= 0 ? 0d : STANDARD_FACTOR;
    }
}
