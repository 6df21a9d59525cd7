/*
 * Works out how much work of the next stage becomes available when work of a stage is done.
 * createInstance walks the work package's specified stages in order and records, for each stage
 * but the last, its successor and the ratio of the successor's demand to its own.
 * calculateFreedForStage looks up that pair for a done stage and checks the caller's open work. It
 * frees nothing past the last stage or for a successor with no open work left. It frees all of the
 * successor's open work once the done stage is gone or below RmConstants.MIN_VALUE, and otherwise
 * frees the ratio times the done amount.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.RmConstants;
import com.alnono.util.RmUtils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

public class FreedWorkCalculator {

    private static final Log LOGGER = Log.with(FreedWorkCalculator.class);

    /**
     * Keyed by a stage and holding its direct successor with the ratio of successor demand to
     * stage demand; the last stage has no key.
     */
    private final LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Float>> stageToNextStageFactors;

    public FreedWorkCalculator(
            LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Float>> stageToNextStageFactors) {
        this.stageToNextStageFactors = stageToNextStageFactors;
    }

    /**
     * Returns the successor stage with its freed amount, or absent when nothing is freed. Only
     * workTodo is read for open amounts, so the result depends on whether the caller has already
     * taken the done work out of it.
     */
    public Optional<Entry<IProcessingStage, Float>> calculateFreedForStage(IProcessingStage doneStage,
            float doneAmount, IMutableAggregatedWorkPackage workTodo) {
        LOGGER.debug("calculate freed amount for done stage {} with amount {}", doneStage, doneAmount);

        Entry<IProcessingStage, Float> nextStageEntry = stageToNextStageFactors.get(doneStage);

        if (nextStageEntry == null) {
            LOGGER.debug("no succeeding stage");
            return Optional.absent();
        }

        IProcessingStage freedStage = nextStageEntry.getKey();

        Optional<MutableStageWorkPackage> todoForFreedStage = workTodo.getWorkPackageForStage(freedStage);

        if (todoForFreedStage.isPresent() == false) {
            LOGGER.warn("freed stage {} is already worked off", freedStage);
            return Optional.absent();
        }

        float openAmountFreedStage = todoForFreedStage.get().getAmount();

        Optional<MutableStageWorkPackage> todoForDoneStage = workTodo.getWorkPackageForStage(doneStage);

        // Once workTodo no longer holds the done stage, nothing before the successor remains open,
        // so its whole open amount is released.
        if (todoForDoneStage.isPresent() == false) {
            LOGGER.debug("previous stage worked off - free all");
            Entry<IProcessingStage, Float> entry = new AbstractMap.SimpleEntry<>(freedStage, openAmountFreedStage);
            return Optional.of(entry);
        }

        float openAmountDoneStage = todoForDoneStage.get().getAmount();

        // A remainder below RmConstants.MIN_VALUE counts as finished, the same as a missing
        // package.
        if (openAmountDoneStage < RmConstants.MIN_VALUE) {
            LOGGER.debug("previous stage worked off by slack value - free all");
            Entry<IProcessingStage, Float> entry = new AbstractMap.SimpleEntry<>(freedStage, openAmountFreedStage);
            return Optional.of(entry);
        }

        // the freed amount scales with the ratio of the demands of the succeeding and the done stage
        float factor = nextStageEntry.getValue();

        // With demands of 10 for the done stage and 20 for its successor the factor is 2, so
        // finishing 3 units frees 6; this value is not limited to openAmountFreedStage.
        float freed = factor * doneAmount;

        LOGGER.debug("calcluated freed amount: {}", freed);
        Entry<IProcessingStage, Float> entry = new AbstractMap.SimpleEntry<>(freedStage, freed);
        return Optional.of(entry);
    }

    /**
     * Creates an instance for the given item which calculates the amount of freed work.
     * 
     * @param workPackage the work package of the tracked stages
     * @return the instance
     */
    public static FreedWorkCalculator createInstance(IAggregatedWorkPackage workPackage) {
        LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Float>> factors = calculatetTransitionFactors(workPackage);
        return new FreedWorkCalculator(factors);
    }

    private static LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Float>> calculatetTransitionFactors(
            IAggregatedWorkPackage workPackage) {
        LinkedHashMap<IProcessingStage, Entry<IProcessingStage, Float>> empty = Maps.newLinkedHashMap();

        List<IProcessingStage> stages = workPackage.getSpecifiedStages();
        int stageCount = stages.size();

        // Pairs each stage with the next one; with zero or one specified stages the loop never
        // runs, the map stays empty and every lookup in calculateFreedForStage returns absent.
        for (int i = 0; i < stageCount - 1; i++) {
            IProcessingStage stage = stages.get(i);
            IProcessingStage succStage = stages.get(i + 1);

            // Each specified stage needs a work package in workPackage, because the Optional is
            // read without a check.
            float stageDemand = workPackage.getWorkPackageForStage(stage).get().getAmount();
            float succStageDemand = workPackage.getWorkPackageForStage(succStage).get().getAmount();

            float factor = succStageDemand / stageDemand;
            Entry<IProcessingStage, Float> entry = RmUtils.createEntry(succStage, factor);
            empty.put(stage, entry);
        }

        return empty;
    }

}
