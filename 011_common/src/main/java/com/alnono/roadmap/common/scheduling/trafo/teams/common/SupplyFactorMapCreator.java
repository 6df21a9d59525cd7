/*
 * Builds, for one person, a map from resource type to supply factor that says which kinds of work
 * the person can supply. Each skill and each stage in the resource type mapping adds its mapped
 * type when the person has a positive ability for it. The factor is always the flat 1.0, never the
 * ability value itself. With an empty mapping the person supplies only the dummy type. The
 * finished map passes through tryCreate, so callers receive an Optional and must handle absent.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.SchedulingAbility;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
public class SupplyFactorMapCreator
{

    private static final Log LOGGER = Log.with(SupplyFactorMapCreator.class);

    /**
     * Factor given for any positive ability, and also the single factor of the dummy type when no
     * mapping exists.
     */
    static final float STANDARD_FACTOR = 1.0f;

    public Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> createSupplyMap(SchedulingPerson person, IResourceTypeMapping resourceTypeMapping)
    {
        LOGGER.debug("create supply map for person: {}", person);
        final Map<IResourceType, Float> supplyMap = Maps.newHashMap();

        // With no skill or stage mappings there is nothing to match against the person, so the map
        // gets exactly one entry, the dummy type at the standard factor.
        if (resourceTypeMapping.isEmpty())
        {
            supplyMap.put(ResourceType.DUMMY_TYPE, STANDARD_FACTOR);
            return ImmutableNonEmptyPositiveTroveMap.tryCreate(supplyMap);
        }

        final BiMap<SchedulingSkill, IResourceType> skillToTypeBiMap = resourceTypeMapping.getSkillTypeMapping();
        for (Map.Entry<SchedulingSkill, IResourceType> entry : skillToTypeBiMap.entrySet())
        {
            final SchedulingSkill skill = entry.getKey();
            final Optional<? extends SchedulingAbility> abilityForSkill = person.getAbilityForSkill(skill.getId());
            if (abilityForSkill.isPresent())
            {
                final Double abilityValue = abilityForSkill.get().getAbilityValue();
                final float workFactor = getWorkFactor(abilityValue);
                // Missing, null or non-positive abilities give 0 and are left out of the map; for
                // example, ability 0.5 adds its type at 1.0, while ability 0.0 adds nothing.
                if (workFactor > 0.0f)
                {
                    supplyMap.put(skillToTypeBiMap.get(skill), workFactor);
                }
            }
        }

        // Stages are handled after skills; if a stage maps to a type a skill already set, the put
        // overwrites it, which changes nothing because both factors are 1.0.
        final BiMap<SchedulingStage, IResourceType> stageToTypeBiMap = resourceTypeMapping.getStageTypeMapping();
        for (Map.Entry<SchedulingStage, IResourceType> entry : stageToTypeBiMap.entrySet())
        {
            final SchedulingStage stage = entry.getKey();
            final Optional<? extends SchedulingAbility> abilityForStage = person.getAbilityForStage(stage.getId());
            if (abilityForStage.isPresent())
            {
                final Double abilityValue = abilityForStage.get().getAbilityValue();
                final float workFactor = getWorkFactor(abilityValue);
                if (workFactor > 0.0f)
                {
                    supplyMap.put(stageToTypeBiMap.get(stage), workFactor);
                }
            }
        }
        LOGGER.debug("created supply factor map: {}", RmUtils.toString(supplyMap));
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(supplyMap);
    }

    /**
     * Reduces an ability to a yes-or-no factor: 3.0 or 0.1 gives 1.0, while null, 0.0 or -1.0
     * gives 0.0.
     */
    private float getWorkFactor(Double abilityValue)
    {
        if (abilityValue == null || abilityValue <= 0.0)
        {
            return 0.0f;
        }
        else
        {
            return STANDARD_FACTOR;
        }
    }

}
