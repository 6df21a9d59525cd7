package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

/**
 * The resource types made from a plan's skills, and from the stages that have no skills.
 */
public interface IResourceTypeMapping {

    BiMap<SchedulingSkill, IResourceType> getSkillTypeMapping();

    BiMap<SchedulingStage, IResourceType> getStageTypeMapping();

    /**
     * The types of the stage's skills, or the stage's own type when it has no skills.
     */
    Set<IResourceType> getResourceTypesForStage(SchedulingStage stage);

    boolean isEmpty();
}
