/*
 * Answers resource type lookups from two maps given at construction, one keyed by stage and one by
 * skill, and combines both maps for a stage.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.google.common.collect.BiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ResourceTypeMapping implements IResourceTypeMapping {

    private final BiMap<SchedulingStage, IResourceType> stageTypeMapping;
    private final BiMap<SchedulingSkill, IResourceType> skillTypeMapping;

    ResourceTypeMapping(BiMap<SchedulingStage, IResourceType> stageTypeMapping, BiMap<SchedulingSkill, IResourceType> skillTypeMapping) {
        this.stageTypeMapping = stageTypeMapping;
        this.skillTypeMapping = skillTypeMapping;
    }

    @Override
    public BiMap<SchedulingSkill, IResourceType> getSkillTypeMapping() {
        return skillTypeMapping;
    }

    @Override
    public BiMap<SchedulingStage, IResourceType> getStageTypeMapping() {
        return stageTypeMapping;
    }

    @Override
    public Set<IResourceType> getResourceTypesForStage(SchedulingStage stage) {
        // Builds a new set on each call: the stage's own type if it is mapped, plus the type of
        // each mapped skill, skipping anything with no entry. For example, a stage with no stage
        // entry and skills A and B, where only A is mapped, gives just A's type. A stage with
        // nothing mapped gives an empty set.
        Set<IResourceType> retVal = Sets.newHashSet();
        IResourceType stageType = stageTypeMapping.get(stage);
        if (stageType != null) {
            retVal.add(stageType);
        }
        for (SchedulingSkill skill : stage.getSkills()) {
            IResourceType skillType = skillTypeMapping.get(skill);
            if (skillType != null) {
                retVal.add(skillType);
            }
        }
        return retVal;
    }

    @Override
    public boolean isEmpty() {
        // True only when both maps are empty; one non-empty map is enough to make the mapping
        // non-empty.
        return stageTypeMapping.isEmpty() && skillTypeMapping.isEmpty();
    }
}
