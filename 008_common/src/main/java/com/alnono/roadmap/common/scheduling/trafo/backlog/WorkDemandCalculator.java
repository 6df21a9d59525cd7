/*
 * Turns a work item's estimates into per-stage demand maps from resource type to a positive
 * amount, then wraps them into stage work packages and, for the multi-stage case, into one
 * aggregated package. Both entry points share createWorkDemandMap, which picks the estimate source
 * for each stage. The two map builders drop every non-positive amount and multiply by 8 when the
 * unit equals the DAYS planning unit. Stages keep the order of the given list.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingEstimate;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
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

    /**
     * Builds a package for each stage in list order. Stages whose package comes back absent are
     * left out, and the aggregated instance is created from whatever remains, which may be an
     * empty map.
     */
    Optional<IAggregatedWorkPackage> tryCreateWorkDemand(SchedulingWorkItem workItem, List<IProcessingStage> processingStages, String unit) {
        LOGGER.debug("create work demand for epic: %s", workItem);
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

    /**
     * Estimate sources are tried in a fixed order, and only the first one present is used. A total
     * estimate wins even when stage or skill estimates also exist; the estimate for this stage
     * comes next, and per-skill estimates come last.
     */
    private PositivePrimitivesMap<IResourceType> createWorkDemandMap(SchedulingWorkItem estimable, IProcessingStage processingStage, String unit) {
        Optional<SchedulingEstimate> itemEstimate = estimable.getTotalEstimate();
        if (itemEstimate.isPresent()) {
            float overallDemand = itemEstimate.get().getEstimate().floatValue();
            // Example: a total of 10 with a stage default percentage of 0.5 gives 5 for the stage,
            // which caculateDemandMap then splits by resource type.
            float overallStageDemand = overallDemand * processingStage.getDefaultPercentage();
            return caculateDemandMap(overallStageDemand, processingStage, unit);
        }

        Optional<? extends SchedulingEstimate> stageEstimate = estimable.getEstimateForStage(processingStage.getId());
        if (stageEstimate.isPresent()) {
            float overallStageDemand = stageEstimate.get().getEstimate().floatValue();
            return caculateDemandMap(overallStageDemand, processingStage, unit);
        }

        return handleSkillLevelEstimate(estimable, processingStage, unit);
    }

    /**
     * Splits one stage amount across the stage's resource types by each type's percentage within
     * the stage. For example, 5 at 0.4 gives 2, or 16 when the unit is DAYS. The unit must be
     * non-null, because equals is called on it.
     */
    private PositivePrimitivesMap<IResourceType> caculateDemandMap(float overallStageDemand, IProcessingStage processingStage, String unit) {
        Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
        MutablePositivePrimitivesMap<IResourceType> demandMap = RmCollectionUtils.newMutablePositiveMap(resourceTypes.size());

        for (IResourceType resourceType : resourceTypes) {
            float percentage = resourceType.getPercentageWithinProcessingStage();
            float workDemand = percentage * overallStageDemand;

            if (unit.equals(PlanningUnit.DAYS.toString())) {
                workDemand = workDemand * 8.0f;
            }

            // Zero or negative shares, such as those from a 0 percentage or a non-positive stage
            // amount, are skipped, so only positive values reach the map.
            if (workDemand <= 0f) {
                LOGGER.debug("calculated non-positive work demand for skill: %s", resourceType);
                continue;
            }

            demandMap.put(resourceType, workDemand);
        }

        LOGGER.debug("created demand map with %s non-zero entries", demandMap.size());
        return demandMap;
    }

    /**
     * Used when there is neither a total estimate nor a stage estimate. Each resource type of the
     * stage takes its own skill estimate as is, not scaled by any percentage. Types with no
     * estimate, or with one of zero or less, get no entry, so the map can end up empty.
     */
    private PositivePrimitivesMap<IResourceType> handleSkillLevelEstimate(SchedulingWorkItem workItem, IProcessingStage processingStage, String unit) {
        Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
        MutablePositivePrimitivesMap<IResourceType> demandMap = RmCollectionUtils.newMutablePositiveMap(resourceTypes.size());

        for (IResourceType resourceType : resourceTypes) {
            Optional<? extends SchedulingEstimate> estimate = workItem.getEstimateForSkill(resourceType.getId());

            if (!estimate.isPresent()) {
                LOGGER.trace("found empty skill entry");
                continue;
            }

            float workDemand = estimate.get().getEstimate().floatValue();

            if (workDemand <= 0f) {
                LOGGER.debug("skip empty demand for resource type: %s", resourceType);
                continue;
            }

            // Scaling after the positivity check gives the same result as scaling before it, since
            // multiplying by 8 keeps the sign.
            if (unit.equals(PlanningUnit.DAYS.toString())) {
                workDemand = workDemand * 8.0f;
            }

            demandMap.put(resourceType, workDemand);
            LOGGER.debug("add estimation for resource type %s: %s", resourceType, workDemand);
        }

        LOGGER.debug("created demand map with %s non-zero entries", demandMap.size());
        return demandMap;
    }

    /**
     * Single-stage counterpart of tryCreateWorkDemand, using the same estimate order for just this
     * one stage.
     */
    Optional<IProcessingStageWorkPackage> tryCreateStageWorkDemand(SchedulingWorkItem workItem, IProcessingStage processingStage, String unit) {
        LOGGER.debug("create work demand map for stage %s of story %s", processingStage.getId(), workItem.getId());
        PositivePrimitivesMap<IResourceType> demandMap = createWorkDemandMap(workItem, processingStage, unit);
        return ProcessingStageWorkPackage.tryCreateFromDemandMap(processingStage, demandMap);
    }

}
