/*
 * Converts a plan's stages and configuration into a processing definition, returned together with
 * the resource-type mapping used to build it. transformSettings first derives per-stage skill
 * percentages and plan-wide stage percentages. It then asks ResourceTypeCreator for resource types
 * and builds one processing stage per stage, in plan order. Configuration limits and flags are
 * read last, and the planning horizon comes from the injected provider. createInstance wires the
 * default creator and the feature-setting horizon provider.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsTransformer {

    private static final Log LOGGER = Log.with(SettingsTransformer.class);

    private final ResourceTypeCreator resourceTypeCreator;
    private final PlanningHorizonProvider planningHorizonProvider;

    /**
     * Package-private so collaborators can be supplied directly; callers outside the package use
     * createInstance.
     */
    SettingsTransformer(ResourceTypeCreator resourceTypeCreator, PlanningHorizonProvider planningHorizonProvider) {
        this.resourceTypeCreator = resourceTypeCreator;
        this.planningHorizonProvider = planningHorizonProvider;
    }

    public SchedulingConfigurationTransformationResult transformSettings(SchedulingPlan plan) {
        LOGGER.debug("create processing definition for plan: {}", plan);
        List<? extends SchedulingStage> stages = plan.getStages();

        // Skill percentages must exist before the resource types are built, because
        // ResourceTypeCreator reads each skill's share from this map.
        Map<SchedulingSkill, Double> skillPercentageMap = createSkillPercentageMap(stages);
        Map<SchedulingStage, Float> stagePercentageMap = createStagePercentageMap(stages);

        IResourceTypeMapping resourceTypeMapping = resourceTypeCreator.createSkillToTypeBiMap(stages,
                skillPercentageMap);
        List<IProcessingStage> processingStages = createProcessingStages(stages, stagePercentageMap, resourceTypeMapping);

        SchedulingConfig planConfiguration = plan.getPlanConfiguration();
        // intValue() truncates the stored number, and a null value throws a NullPointerException
        // here.
        int maxResourcesPerStage = planConfiguration.getMaxResourcesPerStory().intValue();
        long minLoadPerSprint = planConfiguration.getMinLoadUnstrEpics();
        String estimationUnit = planConfiguration.getPlanningUnit();
        // In day units the minimum load is multiplied by 8, so 2 becomes 16; other units pass
        // through unchanged. The stored unit must match the enum constant's string form exactly.
        if (estimationUnit.equals(PlanningUnit.DAYS.toString())) {
            minLoadPerSprint = minLoadPerSprint * 8;
        }
        boolean isStageTransitionEnforced = planConfiguration.getHasSprintConstraint();
        boolean syncStartEnabled = planConfiguration.getSyncStartEnabled();
        int planningHorizon = planningHorizonProvider.getPlanningHorizonInDays();
        IProcessingDefinition processingDefinition = new ProcessingDefinition(processingStages, maxResourcesPerStage,
                minLoadPerSprint, isStageTransitionEnforced, syncStartEnabled, planningHorizon);
        LOGGER.debug("created processing definition: {}", processingDefinition);

        SchedulingConfigurationTransformationResult transformationResult = new SettingsTransformationResult(
                processingDefinition, resourceTypeMapping);
        return transformationResult;
    }

    /**
     * Returns processing stages in the given stage order. With no stages the map is empty, and the
     * list holds only ProcessingStage.DUMMY_STAGE, so the definition always gets at least one
     * stage.
     */
    private List<IProcessingStage> createProcessingStages(List<? extends SchedulingStage> stages, Map<SchedulingStage, Float> stagePercentageMap,
            IResourceTypeMapping resourceTypeMapping) {
        BiMap<SchedulingStage, IProcessingStage> stageToProcessingStageBiMap = createProcessingStages(stages, resourceTypeMapping,
                stagePercentageMap);
        if (stageToProcessingStageBiMap.isEmpty() == true) {
            return Lists.newArrayList(ProcessingStage.DUMMY_STAGE);
        } else {
            List<IProcessingStage> processingStages = Lists.newArrayList();
            for (SchedulingStage stage : stages) {
                IProcessingStage processingStage = stageToProcessingStageBiMap.get(stage);
                processingStages.add(processingStage);
            }
            return processingStages;
        }
    }

    /**
     * Each stage's position in the ordered list becomes its processing-stage index, so the first
     * stage gets 0. Every stage needs an entry in stagePercentageMap; a missing one makes unboxing
     * the null percentage throw.
     */
    private BiMap<SchedulingStage, IProcessingStage> createProcessingStages(List<? extends SchedulingStage> orderedStages,
            IResourceTypeMapping resourceTypeMapping,
            Map<SchedulingStage, Float> stagePercentageMap) {
        HashBiMap<SchedulingStage, IProcessingStage> processingStageMap = HashBiMap.create();
        for (int i = 0; i < orderedStages.size(); i += 1) {
            SchedulingStage stage = orderedStages.get(i);
            Set<IResourceType> resourceTypes = resourceTypeMapping.getResourceTypesForStage(stage);
            float percentage = stagePercentageMap.get(stage);
            String id = stage.getId();
            String title = stage.getTitle();
            String sortKey = stage.getSortOrder().toString();
            processingStageMap.put(stage, new ProcessingStage(id, resourceTypes, percentage, i, title, sortKey));
        }
        return processingStageMap;
    }


    /**
     * Each stage's skills are distributed by PercentableDistributionExtractor and merged into one
     * map. A skill present in several stages keeps the value from the last of them.
     */
    private Map<SchedulingSkill, Double> createSkillPercentageMap(Collection<? extends SchedulingStage> stages) {
        Map<SchedulingSkill, Double> skillPercMap = Maps.newHashMap();
        for (SchedulingStage stage : stages) {
            List<? extends SchedulingSkill> skills = stage.getSkills();
            Map<SchedulingSkill, Double> percentageMap = PercentableDistributionExtractor.<SchedulingSkill>createPercentageMap(skills);
            skillPercMap.putAll(percentageMap);
        }
        return skillPercMap;
    }

    /**
     * Stages with an explicit percentage keep it, and the rest share what is left of 1 evenly. For
     * example, 0.3, null and null give 0.3, 0.35 and 0.35. When explicit values sum to 1 or more,
     * the remainder is clamped to 0, so unset stages get 0.
     */
    private Map<SchedulingStage, Float> createStagePercentageMap(Collection<? extends SchedulingStage> stages) {
        Map<SchedulingStage, Float> stagePercentageMap = Maps.newHashMap();
        Set<SchedulingStage> stagesWithNoPercentage = Sets.newHashSet();
        float setPercentageSum = 0.f;
        // loop once through stages and find set percentages
        for (SchedulingStage stage : stages) {
            Double percentage = stage.getPercentage();
            // A sole stage counts as unset even when it has a percentage, so it always receives
            // the full 1.
            if (percentage == null || stages.size() == 1) {
                stagesWithNoPercentage.add(stage);
            } else {
                stagePercentageMap.put(stage, percentage.floatValue());
                setPercentageSum += percentage;
            }
        }

        // now assign the unassigned stages with the remaining percentages
        float unassignedPercentages = Math.max(0.f, 1.f - setPercentageSum);
        // With no unset stages this float division by zero gives a non-finite value, but nothing
        // stores it because the loop below does not run.
        float defaultAssignment = unassignedPercentages / stagesWithNoPercentage.size();
        for (SchedulingStage stage : stagesWithNoPercentage) {
            stagePercentageMap.put(stage, defaultAssignment);
        }

        return stagePercentageMap;
    }

    /**
     * Builds a fresh ResourceTypeCreator and a horizon provider bound to the given feature
     * settings.
     */
    public static SettingsTransformer createInstance(SchedulingFeatureSettings featureExtension) {
        return new SettingsTransformer(new ResourceTypeCreator(),
                new FeatureExtensionPlanningHorizonProvider(featureExtension));
    }
}
