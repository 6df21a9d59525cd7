/*
 * Builds a scheduling processing definition and a skill-to-resource-type mapping from a plan's
 * ordered stages and its configuration. It first derives percentage shares for skills and for
 * stages. The resource type creator then builds the mapping from the stages and skill shares.
 * Next, one processing stage is created per plan stage in plan order, each carrying its resource
 * types, share and position. Limits from the plan configuration complete the definition, including
 * a minimum load converted from days to hours. The definition and the mapping are returned
 * together.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsTransformer {

    private final static Logger LOGGER = LoggerFactory
            .getLogger(SettingsTransformer.class);

    /**
     * Hours per day, used only to convert the minimum load when the planning unit is exactly
     * "days".
     */
    public static final long HOURS_PER_DAY = 8L;

    private final ResourceTypeCreator resourceTypeCreator = new ResourceTypeCreator();

    public ISettingsTransformationResult transformSettings(IPlan plan) {
        LOGGER.debug("create processing definition for plan: {}", plan);

        List<IStage> orderedStages = plan.getStages();
        // Skill shares are computed before the mapping, because the resource type creator consumes
        // them.
        Map<ISkill, Double> skillPercentages = createSkillPercentageMap(orderedStages);
        Map<IStage, Double> stagePercentages = createStagePercentageMap(orderedStages);

        IResourceTypeMapping resourceTypeMapping = resourceTypeCreator
                .createSkillToTypeBiMap(orderedStages, skillPercentages);

        List<IProcessingStage> processingStages = createProcessingStages(
                orderedStages, stagePercentages, resourceTypeMapping);

        IPlanConfiguration settings = plan.getPlanConfiguration();
        int maxResourcesPerStory = settings.getMaxResourcesPerStory();
        long minLoad = settings.getMinLoadUnstrEpics();
        String planningUnit = settings.getPlanningUnit();
        // The planning unit must be non-null. Only the exact string "days" converts, so a minimum
        // load of 3 becomes 24, while any other unit passes the value unchanged.
        if (planningUnit.equals("days")) {
            minLoad *= HOURS_PER_DAY;
        }
        boolean hasSprints = settings.getHasSprintConstraint();
        boolean alignSprints = settings.getSyncStartEnabled();

        IProcessingDefinition processingDefinition = new ProcessingDefinition(
                processingStages, maxResourcesPerStory, minLoad, hasSprints,
                alignSprints);

        LOGGER.debug("created processing definition: {}", processingDefinition);
        ISettingsTransformationResult transformationResult = new SettingsTransformationResult(
                processingDefinition, resourceTypeMapping);
        return transformationResult;
    }

    /**
     * Returns the processing stages in plan order. An empty stage list yields a list holding only
     * DUMMY_STAGE, so the definition never receives an empty stage list.
     */
    private List<IProcessingStage> createProcessingStages(
            List<IStage> orderedStages,
            Map<IStage, Double> stagePercentages,
            IResourceTypeMapping resourceTypeMapping) {
        BiMap<IStage, IProcessingStage> processingStagesMap = createProcessingStages(
                orderedStages, resourceTypeMapping, stagePercentages);
        if (processingStagesMap.isEmpty()) {
            return Lists.newArrayList(ProcessingStage.DUMMY_STAGE);
        } else {
            List<IProcessingStage> processingStages = Lists.newArrayList();
            // The lookup walks the ordered list rather than the map, because a HashBiMap keeps no
            // iteration order.
            for (IStage stage : orderedStages) {
                IProcessingStage processingStage = processingStagesMap
                        .get(stage);
                processingStages.add(processingStage);
            }
            return processingStages;
        }
    }

    /**
     * creates a bidirectional mapping from IStage to IProcessingStage for all
     * given stages, handing in the corresponding resources from the mapping and
     * defining a sort order on those stages
     */
    private BiMap<IStage, IProcessingStage> createProcessingStages(
            List<IStage> orderedStages,
            IResourceTypeMapping resourceTypeMapping,
            Map<IStage, Double> stagePercentages) {
        BiMap<IStage, IProcessingStage> processingStagesMap = HashBiMap
                .create();
        // The position is the 0-based list index, separate from the stage's own sort order, which
        // is only turned into the string sort key.
        for (int sortOrder = 0; sortOrder < orderedStages.size(); sortOrder++) {
            IStage stage = orderedStages.get(sortOrder);
            Set<IResourceType> resourceTypes = resourceTypeMapping
                    .getResourceTypesForStage(stage);
            // Unboxing is safe because the stage percentage map gets an entry for every stage in
            // this same list.
            double percentage = stagePercentages.get(stage).doubleValue();
            String id = stage.getId();
            String name = stage.getTitle();
            String sortKey = stage.getSortOrder().toString();
            IProcessingStage processingStage = new ProcessingStage(id,
                    resourceTypes, percentage, sortOrder, name, sortKey);
            // BiMap put throws if an equal processing stage is already mapped from another stage.
            processingStagesMap.put(stage, processingStage);
        }
        return processingStagesMap;
    }

    /**
     * @return a map from skills to percentages for all skills from the given
     *         stages
     */
    private Map<ISkill, Double> createSkillPercentageMap(
            Collection<IStage> stages) {
        // Shares are computed per stage from that stage's skill list. A skill listed under several
        // stages keeps the share from the last such stage, since putAll overwrites earlier
        // entries.
        Map<ISkill, Double> skillPercMap = Maps.newHashMap();
        for (IStage stage : stages) {
            List<ISkill> skills = stage.getSkills();
            Map<ISkill, Double> percentageMap = PercentableDistributionExtractor
                    .createPercentageMap(skills);
            skillPercMap.putAll(percentageMap);
        }
        return skillPercMap;
    }

    /**
     * Stages with an explicit percentage keep it, and the rest split whatever is left of 1
     * equally. For example, stages with 0.5, null and null get 0.5, 0.25 and 0.25. If explicit
     * values sum past 1, the leftover is clamped to 0, so the unset stages get 0.
     */
    private Map<IStage, Double> createStagePercentageMap(
            Collection<IStage> stages) {
        Map<IStage, Double> stagePercentageMap = Maps.newHashMap();
        Set<IStage> stagesWithNoPercentage = Sets.newHashSet();
        double setPercentageSum = 0d;

        for (IStage stage : stages) {
            Double percentage = stage.getPercentage();

            // With exactly one stage, its own percentage is ignored, so it receives the full 1 - 0
            // = 1.
            if (percentage != null && stages.size() != 1) {
                stagePercentageMap.put(stage, percentage);
                setPercentageSum += percentage;
            } else {
                stagesWithNoPercentage.add(stage);
            }
        }

        double unassignedPercentages = Math.max(0, 1 - setPercentageSum);
        // When no stage lacks a percentage, this divides by zero and gives NaN or infinity, but
        // the following loop then assigns nothing, so the value is never stored.
        double defaultAssignment = unassignedPercentages
                / stagesWithNoPercentage.size();

        for (IStage stage : stagesWithNoPercentage) {
            stagePercentageMap.put(stage, defaultAssignment);
        }

        return stagePercentageMap;
    }
}
