/*
 * Tracks the remaining demand of an aggregated work package per processing stage in two
 * insertion-ordered maps: per-resource-type amounts, and their sum per stage. createInstance fills
 * both maps from an aggregated package. Each decrease subtracts a stage's done work through
 * RmUtils and then either recomputes that stage's sum or removes the stage from the sum map.
 * Queries read the maps directly, and a stage with no entry reports zero or a new empty map.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingStageWorkPackage;
import com.alnono.util.RmUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class MutableAggregatedWorkPackage implements IMutableAggregatedWorkPackage {

    private static final Logger LOGGER = LoggerFactory.getLogger(MutableAggregatedWorkPackage.class);

    /**
     * Holds an entry only for stages whose remaining sum was last found non-empty. isEmpty and
     * getSpecifiedStages rely on this map alone.
     */
    private LinkedHashMap<IProcessingStage, Double> stageToPositiveAmountMap;
    /**
     * Unlike the sum map, this map keeps a stage after its demands run out, storing the empty map
     * that decrease produced.
     */
    private LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> stageToPositiveResourceDemandsMap;

    /**
     * Package-private; both maps are stored as given, with no copy.
     */
    MutableAggregatedWorkPackage(LinkedHashMap<IProcessingStage, Double> stageToPositiveAmountMap,
            LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> stageToPositiveResourceDemandsMap) {
        this.stageToPositiveAmountMap = stageToPositiveAmountMap;
        this.stageToPositiveResourceDemandsMap = stageToPositiveResourceDemandsMap;
    }

    @Override
    public void decrease(IAggregatedWorkPackage minuend) {
        Preconditions.checkNotNull(minuend, "work package must not be null");
        LOGGER.debug("decrease with work package: {}", minuend);

        final List<IProcessingStage> stages = minuend.getSpecifiedStages();
        // Each stage of the done work is subtracted in turn. Optional.get throws
        // IllegalStateException if the package lists a stage without a work package.
        for (IProcessingStage stage : stages) {
            final IProcessingStageWorkPackage workPackageForStage = minuend.getWorkPackageForStage(stage).get();
            decrease(workPackageForStage);
        }
    }

    @Override
    public void decrease(IProcessingStageWorkPackage stageWorkPackage) {
        Preconditions.checkNotNull(stageWorkPackage, "stage work package must not be null");
        LOGGER.debug("decrease with stage work package: {}", stageWorkPackage);

        final IProcessingStage processingStage = stageWorkPackage.getProcessingStage();
        final Map<IResourceType, Double> minusAmounts = stageWorkPackage.getPositiveTypeAmounts();
        Map<IResourceType, Double> stageDemands = stageToPositiveResourceDemandsMap.get(processingStage);
        stageDemands = RmUtils.subtractAndRemoveFromMapIfNotPositive(stageDemands, minusAmounts);

        // If the subtraction leaves {B: 2}, the stage sum becomes 2. If it leaves an empty map,
        // the stage is removed from the sum map and no longer appears in getSpecifiedStages or
        // counts against isEmpty.
        if (stageDemands.isEmpty()) {
            stageToPositiveAmountMap.remove(processingStage);
        } else {
            stageToPositiveAmountMap.put(processingStage, RmUtils.sum(stageDemands.values()));
        }

        LOGGER.debug("new stage demands: {}", RmUtils.toString(stageDemands));
        // The map returned by RmUtils replaces the stored one, even when it is empty.
        stageToPositiveResourceDemandsMap.put(processingStage, stageDemands);
    }

    @Override
    public double getWorkAmountForStage(IProcessingStage stage) {
        Preconditions.checkNotNull(stage, "processing stage must not be null");
        LOGGER.debug("get work amount for stage: {}", stage);
        Double stageAmount = stageToPositiveAmountMap.get(stage);
        // A stage that was never specified, or whose demands have run out, reports 0.0.
        if (stageAmount == null) {
            LOGGER.debug("no demand for stage: {} - return 0", stage);
            return 0.0;
        } else {
            LOGGER.debug("return stage amount: {}", stageAmount);
            return stageAmount;
        }
    }

    @Override
    public boolean isEmpty() {
        return stageToPositiveAmountMap.isEmpty();
    }

    @Override
    public Map<IResourceType, Double> getPositiveDemandsForStage(IProcessingStage processingStage) {
        Preconditions.checkNotNull(processingStage, "stage work package must not be null");
        LOGGER.debug("get demand for processing stage: {}", processingStage);
        // A stored map is returned as is, including an empty one left by decrease; only a stage
        // with no entry gets a new empty HashMap.
        Map<IResourceType, Double> positiveDemands = stageToPositiveResourceDemandsMap.get(processingStage);
        if (positiveDemands == null) {
            LOGGER.debug("no demands for stage: {} - return empty", processingStage);
            Map<IResourceType, Double> empty = Maps.newHashMap();
            return empty;
        } else {
            LOGGER.debug("return demands: {}", RmUtils.toString(positiveDemands));
            return positiveDemands;
        }
    }

    @Override
    public List<IProcessingStage> getSpecifiedStages() {
        // Returns a new list in insertion order, holding only stages that still have a positive
        // sum.
        return Lists.newArrayList(stageToPositiveAmountMap.keySet());
    }

    @Override
    public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage) {
        final Map<IResourceType, Double> workAmountMap = stageToPositiveResourceDemandsMap.get(stage);
        // An exhausted stage is not caught here; its empty map is passed on to
        // ProcessingStageWorkPackage.tryCreateFromDemandMap.
        if (workAmountMap == null)
            return Optional.absent();
        return ProcessingStageWorkPackage.tryCreateFromDemandMap(stage, workAmountMap);
    }

    public static MutableAggregatedWorkPackage createInstance(IAggregatedWorkPackage aggregatedWork) {

        Preconditions.checkNotNull(aggregatedWork, "aggregated work package must not be null");
        LOGGER.debug("create new mutable work package for: {}", aggregatedWork);

        LinkedHashMap<IProcessingStage, Double> positiveAmountMap = Maps.newLinkedHashMap();
        LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> positiveResourceDemandsMap = Maps.newLinkedHashMap();
        final List<IProcessingStage> specifiedStages = aggregatedWork.getSpecifiedStages();
        for (IProcessingStage processingStage : specifiedStages) {
            // Optional.get throws IllegalStateException if the aggregated package lists a stage
            // without a work package.
            final IProcessingStageWorkPackage workPackageForStage = aggregatedWork.getWorkPackageForStage(processingStage).get();
            final Map<IResourceType, Double> positiveTypeAmounts = workPackageForStage.getPositiveTypeAmounts();
            // Stores the map returned by getPositiveTypeAmounts itself; the first decrease on this
            // stage replaces it with the map produced by RmUtils.
            positiveResourceDemandsMap.put(processingStage, positiveTypeAmounts);
            final double demandSum = RmUtils.sum(positiveTypeAmounts.values());
            positiveAmountMap.put(processingStage, demandSum);
        }

        MutableAggregatedWorkPackage instance = new MutableAggregatedWorkPackage(positiveAmountMap, positiveResourceDemandsMap);
        LOGGER.debug("created new instance: {}", instance);
        return instance;
    }
}
