/*
 * Decides how much work of the following stage is released by a completed amount of one stage.
 * createInstance precomputes, for each stage except the last in specified order, its successor and
 * the ratio of successor demand to stage demand. calculateFreedForStage applies that ratio to the
 * done amount, or releases all open successor work once the done stage is finished. It reads the
 * open package, so callers deduct the done work from it first.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IMutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.RmConstants;
import com.alnono.util.RmUtils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreedWorkCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger(FreedWorkCalculator.class);
    /**
     * Has no entry for the last specified stage, which calculateFreedForStage treats as having no
     * successor.
     */
    private final LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Double>> stageToNextStageFactors;

    public FreedWorkCalculator(LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Double>> stageToNextStageFactors) {
        this.stageToNextStageFactors = stageToNextStageFactors;

    }

    public Optional<Entry<IProcessingStage, Double>> calculateFreedForStage(IProcessingStage doneStage, double doneAmount,
            IMutableAggregatedWorkPackage workTodo) {
        LOGGER.debug("calculate freed amount for done stage {} with amount {}", doneStage, doneAmount);

        Entry<IProcessingStage, Double> nextStageEntry = stageToNextStageFactors.get(doneStage);

        if (nextStageEntry == null) {
            LOGGER.debug("no succeeding stage");
            return Optional.absent();
        }

        IProcessingStage freedStage = nextStageEntry.getKey();
        Optional<IProcessingStageWorkPackage> todoForFreedStage = workTodo.getWorkPackageForStage(freedStage);

        // A successor with no open work left gets nothing, so nothing more becomes eligible for
        // it.
        if (!todoForFreedStage.isPresent()) {
            LOGGER.warn("freed stage {} is already worked off", freedStage);
            return Optional.absent();
        }

        double openAmountFreedStage = todoForFreedStage.get().getAmount();

        Optional<IProcessingStageWorkPackage> todoForDoneStage = workTodo.getWorkPackageForStage(doneStage);
        if (!todoForDoneStage.isPresent()) {
            LOGGER.debug("previous stage worked off - free all");
            Entry<IProcessingStage, Double> entry = new AbstractMap.SimpleEntry<IProcessingStage, Double>(freedStage, openAmountFreedStage);
            return Optional.of(entry);
        }

        double openAmountDoneStage = todoForDoneStage.get().getAmount();
        // Amounts below RmConstants.MIN_DOUBLE count as finished, so rounding leftovers of the
        // done stage cannot hold back part of the successor's work.
        if (openAmountDoneStage < RmConstants.MIN_DOUBLE) {
            LOGGER.debug("previous stage worked off by slack value - free all");
            Entry<IProcessingStage, Double> entry = new AbstractMap.SimpleEntry<IProcessingStage, Double>(freedStage, openAmountFreedStage);
            return Optional.of(entry);
        } else {
            // With stage demand 40 and successor demand 20 the factor is 0.5, so 8 done units free
            // 4 successor units.
            double factor = nextStageEntry.getValue();
            double freed = factor * doneAmount;
            LOGGER.debug("calcluated freed amount: {}", freed);
            Entry<IProcessingStage, Double> entry = new AbstractMap.SimpleEntry<IProcessingStage, Double>(freedStage, freed);
            return Optional.of(entry);
        }
    }

    public static FreedWorkCalculator createInstance(IAggregatedWorkPackage workPackage) {
        LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Double>> factors = calculatetTransitionFactors(workPackage);
        return new FreedWorkCalculator(factors);
    }

    private static LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Double>> calculatetTransitionFactors(
            IAggregatedWorkPackage workPackage) {
        LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Double>> empty = Maps.newLinkedHashMap();
        List<IProcessingStage> stages = workPackage.getSpecifiedStages();
        int stageCount = stages.size();
        for (int i = 0; i < stageCount - 1; i++) {
            IProcessingStage stage = stages.get(i);
            IProcessingStage succStage = stages.get(i + 1);
            double stageDemand = workPackage.getWorkPackageForStage(stage).get().getAmount();
            double succStageDemand = workPackage.getWorkPackageForStage(succStage).get().getAmount();
            // Uses the ratio of total demands, so working off the whole stage frees the
            // successor's whole demand.
            double factor = succStageDemand / stageDemand;
            Entry<IProcessingStage, Double> entry = RmUtils.createEntry(succStage, factor);
            empty.put(stage, entry);
        }
        return empty;
    }

}
