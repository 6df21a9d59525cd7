/*
 * Turns a work item's estimates into per-stage work packages that hold one demand value per
 * resource type. tryCreateWorkDemand walks all given stages in order and aggregates the stage
 * packages it could create, and tryCreateStageWorkDemand does the same for a single stage. For
 * each stage, a total estimate takes precedence, then a stage estimate, then per-skill estimates.
 * Demands are multiplied by 8 when the unit equals PlanningUnit.DAYS.toString(), and non-positive
 * demands are dropped.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.AggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingStageWorkPackage;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class WorkDemandCalculator {

    private static final Log LOGGER = Log.with(WorkDemandCalculator.class);

    Optional<IAggregatedWorkPackage> tryCreateWorkDemand(IEstimationEnrichedWorkItem workItem,
            List<IProcessingStage> processingStages, String unit) {
        LOGGER.debug("create work demand for epic: {}", new Object[] { workItem });
        // The LinkedHashMap keeps stages in the order of processingStages when it is handed to
        // AggregatedWorkPackage. A stage for which no package can be created is left out rather
        // than failing the whole item.
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap = Maps.newLinkedHashMap();
        for (IProcessingStage processingStage : processingStages) {
            PositivePrimitivesMap<IResourceType> stageDemandMap = createWorkDemandMap(workItem, processingStage, unit);
            Optional<IProcessingStageWorkPackage> stageDemands = ProcessingStageWorkPackage.tryCreateFromDemandMap(processingStage, stageDemandMap);
            if (stageDemands.isPresent()) {
                stageToWorkDemandMap.put(processingStage, stageDemands.get());
            }
        }
        return AggregatedWorkPackage.tryCreateInstance(stageToWorkDemandMap);
    }

    private PositivePrimitivesMap<IResourceType> createWorkDemandMap(IEstimationEnrichedWorkItem estimable,
            IProcessingStage processingStage, String unit) {
        // When a total estimate exists, stage and skill estimates are ignored for every stage,
        // even if they are present.
        Optional<IEstimate> itemEstimate = estimable.getCurrentEstimates().getTotal();
        if (itemEstimate.isPresent()) {
            float overallDemand = itemEstimate.get().getEstimate().floatValue();
            // For example, a total of 10 with a default percentage value of 0.4 gives a stage
            // demand of 4.
            float overallStageDemand = overallDemand * processingStage.getDefaultPercentage();
            return caculateDemandMap(overallStageDemand, processingStage, unit);
        } else {
            Optional<IEstimate> stageEstimate = estimable.getCurrentEstimates().getEstimateForStage(
                    processingStage.getId());
            if (stageEstimate.isPresent()) {
                float overallStageDemand = stageEstimate.get().getEstimate().floatValue();
                return caculateDemandMap(overallStageDemand, processingStage, unit);
            }

            // With neither a total nor a stage estimate, per-skill estimates are used directly,
            // without scaling by any percentage.
            return handleSkillLevelEstimate(estimable, processingStage, unit);
        }
    }

    /**
     * Splits one stage demand across the stage's resource types by each type's percentage. For
     * example, a stage demand of 4 with a type percentage of 0.5 gives 2, or 16 in the days unit.
     */
    private PositivePrimitivesMap<IResourceType> caculateDemandMap(float overallStageDemand,
            IProcessingStage processingStage, String unit) {
        Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
        MutablePositivePrimitivesMap<IResourceType> demandMap = RmCollectionUtils
                .newMutablePositiveMap(resourceTypes.size());
        for (IResourceType resourceType : resourceTypes) {
            float percentage = resourceType.getPercentageWithinProcessingStage();
            float workDemand = percentage * overallStageDemand;
            // Any unit string other than PlanningUnit.DAYS.toString() leaves values unchanged, and
            // a null unit throws a NullPointerException here.
            if (unit.equals(PlanningUnit.DAYS.toString())) {
                workDemand = workDemand * 8;
            }
            // Here the positivity check follows the days multiplication, while
            // handleSkillLevelEstimate checks first. Multiplying by 8 never changes the sign, so
            // both skip the same values, and the map holds only positive demands.
            if (workDemand <= 0) {
                LOGGER.debug("calculated non-positive work demand for skill: {}", new Object[] { resourceType });
                continue;
            }
            demandMap.put(resourceType, workDemand);
        }
        LOGGER.debug("created demand map with {} non-zero entries", new Object[] { demandMap.size() });
        return demandMap;
    }

    private PositivePrimitivesMap<IResourceType> handleSkillLevelEstimate(IEstimationEnrichedWorkItem workItem,
            IProcessingStage processingStage, String unit) {
        Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
        MutablePositivePrimitivesMap<IResourceType> demandMap = RmCollectionUtils
                .newMutablePositiveMap(resourceTypes.size());
        for (IResourceType resourceType : resourceTypes) {
            Optional<IEstimate> estimate = workItem.getCurrentEstimates().getEstimateForSkill(resourceType.getId());
            // A resource type without a skill estimate adds nothing. If no type has an estimate,
            // the returned map is empty.
            if (!estimate.isPresent()) {
                LOGGER.trace("found empty skill entry", new Object[0]);
                continue;
            }
            float workDemand = estimate.get().getEstimate().floatValue();
            if (workDemand <= 0) {
                LOGGER.debug("skip empty demand for resource type: {}", new Object[] { resourceType });
                continue;
            }

            if (unit.equals(PlanningUnit.DAYS.toString())) {
                workDemand = workDemand * 8;
            }
            demandMap.put(resourceType, workDemand);
            LOGGER.debug("add estimation for resource type {}: {}", new Object[] { resourceType, workDemand });
        }
        LOGGER.debug("created demand map with {} non-zero entries", new Object[] { demandMap.size() });
        return demandMap;
    }

    /**
     * Applies the same estimate precedence as tryCreateWorkDemand to one stage. It returns
     * ProcessingStageWorkPackage's result directly, so the caller handles an absent package.
     */
    Optional<IProcessingStageWorkPackage> tryCreateStageWorkDemand(IEstimationEnrichedWorkItem workItem,
            IProcessingStage processingStage, String unit) {
        LOGGER.debug("create work demand map for stage {} of story {}", new Object[] {});
        PositivePrimitivesMap<IResourceType> demandMap = createWorkDemandMap(workItem, processingStage, unit);
        return ProcessingStageWorkPackage.tryCreateFromDemandMap(processingStage, demandMap);
    }
}
