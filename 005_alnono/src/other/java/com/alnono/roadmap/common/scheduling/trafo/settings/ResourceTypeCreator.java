/*
 * Builds the resource types the scheduler works with from the plan's stages. Each skill of a stage
 * becomes its own type, carrying the skill's percentage and a sort key that combines stage order
 * and skill order. A stage without skills gets one placeholder type instead. Both maps are wrapped
 * together in a ResourceTypeMapping.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ResourceTypeCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceTypeCreator.class);

    private static final String DUMMY_ID_PREFIX = "stageSkill-";

    IResourceTypeMapping createSkillToTypeBiMap(Collection<IStage> stages, Map<ISkill, Double> skillToPercentageMap) {
        LOGGER.debug("extract skills from stages: {}", Joiner.on(",").join(stages));
        BiMap<ISkill, IResourceType> skillToTypeMap = HashBiMap.create();
        BiMap<IStage, IResourceType> stageToTypeMap = HashBiMap.create();
        for (IStage stage : stages) {
            Collection<ISkill> skills = stage.getSkills();
            
            if (skills != null && !skills.isEmpty()) 
            {
                // A stage that has skills must have a sort order, and so must each of its skills,
                // since toString is called on both.
                String stageSort = stage.getSortOrder().toString();
                
                for (ISkill skill : skills) {
                    String id = skill.getId();
                    // Every skill needs an entry in skillToPercentageMap, because the Double is
                    // unboxed to a primitive and a missing one throws.
                    double percentage = skillToPercentageMap.get(skill);
                    String title = skill.getTitle();
                    // Stage order 2 and skill order 5 give the sort key "2-5".
                    String sortKey = stageSort + "-" + skill.getSortOrder().toString();
                    IResourceType type = new ResourceType(id, percentage, stage.getId(), title, false, sortKey);
                    // A skill reached through a second stage replaces the type it got from the
                    // earlier stage.
                    skillToTypeMap.put(skill, type);
                }
            }
            else 
            {
                // A stage with id "7" gets the type id and title "stageSkill-7", percentage 1 and
                // sort key "0".
                String dummyId = DUMMY_ID_PREFIX + stage.getId();
                IResourceType type = new ResourceType(dummyId, 1d, stage.getId(), dummyId, true, "0");
                stageToTypeMap.put(stage, type);
            }
        }
        return new ResourceTypeMapping(stageToTypeMap, skillToTypeMap);
    }
}
