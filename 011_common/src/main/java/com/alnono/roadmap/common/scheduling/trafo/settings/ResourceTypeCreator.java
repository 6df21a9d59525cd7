/*
 * Builds resource types from stages and their skills, split into a stage map and a skill map
 * wrapped in a ResourceTypeMapping. A stage whose skills are null or empty gets a single resource
 * type keyed by the stage, with percentage 1.0. Each skill of any other stage gets its own
 * resource type keyed by the skill, with its share taken from the supplied map.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.HashBiMap;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;

import java.util.Collection;
import java.util.Map;

class ResourceTypeCreator {

    private static final Log LOGGER = Log.with(ResourceTypeCreator.class);

    private static final String DUMMY_ID_PREFIX = "stageSkill-";

    IResourceTypeMapping createSkillToTypeBiMap(Collection<? extends SchedulingStage> stages,
            Map<SchedulingSkill, Double> skillToPercentageMap) {
        LOGGER.debug("extract skills from stages: {}", Joiner.on(",").join(stages));
        HashBiMap<SchedulingSkill, IResourceType> skillBiMap = HashBiMap.create();
        HashBiMap<SchedulingStage, IResourceType> stageBiMap = HashBiMap.create();
        for (SchedulingStage stage : stages) {
            Collection<? extends SchedulingSkill> skills = stage.getSkills();
            if (skills == null || skills.isEmpty()) {
                String id = DUMMY_ID_PREFIX + stage.getId();
                // The id is the prefix plus the stage id and also serves as the title; the sort
                // key is the fixed value "0".
                stageBiMap.put(stage, new ResourceType(id, 1.0f, stage.getId(), id, true, "0"));
            } else {
                String stageSort = stage.getSortOrder().toString();
                for (SchedulingSkill skill : skills) {
                    String id = skill.getId();
                    // Each skill must have an entry in the map, or get returns null and unboxing
                    // throws a NullPointerException.
                    float percentage = skillToPercentageMap.get(skill).floatValue();
                    String title = skill.getTitle();
                    // The key orders skills by stage first; for example, stage sort 2 and skill
                    // sort 5 give "2-5".
                    String sortKey = stageSort + "-" + skill.getSortOrder().toString();
                    // A skill that appears in several stages replaces its earlier entry in the
                    // bimap.
                    skillBiMap.put(skill, new ResourceType(id, percentage, stage.getId(), title, false, sortKey));
                }
            }
        }
        return new ResourceTypeMapping(stageBiMap, skillBiMap);
    }
}
