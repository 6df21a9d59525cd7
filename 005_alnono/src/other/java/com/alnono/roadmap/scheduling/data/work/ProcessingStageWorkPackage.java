/*
 * Holds one processing stage's positive work amounts per resource type together with their total,
 * and offers stage-aware plus and minus that return new instances. The public factory filters a
 * raw demand map, checks that every remaining resource type belongs to the stage, and only then
 * constructs; the package-private constructor performs no checks. Arithmetic with a package of a
 * different stage leaves this package as it is.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for {@link IProcessingStageWorkPackage}
 */
@Immutable
public class ProcessingStageWorkPackage implements IProcessingStageWorkPackage
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessingStageWorkPackage.class);

    private final IProcessingStage processingStage;
    private final IImmutableNonEmptyPosDoubleMap<IResourceType> demandMap;
    /**
     * Cached total of all amounts, computed once in the constructor; for amounts {T1: 2.0, T2:
     * 3.5} it is 5.5.
     */
    private final double amount;

    /**
     * Performs no validation: callers pass a non-null stage and map, and the map's types are not
     * checked against the stage here.
     */
    ProcessingStageWorkPackage(IProcessingStage processingStage,
        IImmutableNonEmptyPosDoubleMap<IResourceType> positiveWorkAmountMap)
    {
        this.processingStage = processingStage;
        this.amount = RmUtils.sum(positiveWorkAmountMap.values());
        this.demandMap = positiveWorkAmountMap;
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        return demandMap.keySet();
    }

    @Override
    public IProcessingStage getProcessingStage()
    {
        return processingStage;
    }

    @Override
    public double getAmount()
    {
        return amount;
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts()
    {
        return demandMap;
    }

    @Override
    public Optional<IProcessingStageWorkPackage> minus(IProcessingStageWorkPackage minuend)
    {
        LOGGER.debug("subtract stage work package: {}", minuend);

        // A minuend for another stage subtracts nothing, so this package comes back wrapped rather
        // than absent.
        if (!processingStage.equals(minuend.getProcessingStage()))
        {
            LOGGER.debug("minuend has not the same stage");
            return Optional.of(this);
        }

        // Amounts that drop to zero or below are removed; {T: 5} minus {T: 2} leaves {T: 3}, while
        // {T: 3} minus {T: 3} leaves nothing and gives absent.
        Optional<IImmutableNonEmptyPosDoubleMap<IResourceType>> positiveWorkAmountMap =
            ImmutableNonEmptyPosDoublesHashMap.tryCreate(RmUtils.subtractAndRemoveFromMapIfNotPositive(demandMap,
                minuend.getPositiveTypeAmounts()));
        if (!positiveWorkAmountMap.isPresent())
        {
            LOGGER.debug("no positive demand in subtraction result");
            return Optional.absent();
        }

        IProcessingStageWorkPackage result = new ProcessingStageWorkPackage(processingStage, positiveWorkAmountMap.get());
        LOGGER.debug("subtraction result: {}", result);
        return Optional.of(result);
    }

    @Override
    public IProcessingStageWorkPackage plus(IProcessingStageWorkPackage summand)
    {
        // Unlike minus, a mismatched stage returns this directly, since plus has no empty result
        // to signal.
        if (!processingStage.equals(summand.getProcessingStage()))
        {
            return this;
        }
        // The summand's resource types are not checked against the stage's types here.
        IImmutableNonEmptyPosDoubleMap<IResourceType> newDemandMap = demandMap.add(summand.getPositiveTypeAmounts());

        return new ProcessingStageWorkPackage(processingStage, newDemandMap);
    }

    @Override
    public String toString()
    {
        return "ProcessingStageWorkPackage [processingStage=" + processingStage + ", amount=" + amount + ", demandMap="
            + demandMap + "]";
    }

    /**
     * Creates instance based on the strictly positive demands of a given demand map. Returns absent if no
     * positive demands exist
     *
     * @param processingStage the given processing stage
     * @param workAmountMap the given demand for a stage
     * @return the constructed instance or absent
     */
    public static Optional<IProcessingStageWorkPackage> tryCreateFromDemandMap(IProcessingStage processingStage,
        Map<IResourceType, Double> workAmountMap)
    {
        Preconditions.checkNotNull(processingStage, "processing stage must not be null");
        LOGGER.debug("create instance for stage {} for map: {}", processingStage, RmUtils.toString(workAmountMap));

        // tryCreate yields absent when the map has no positive amounts, which the log below
        // reports as no positive demand.
        Optional<IImmutableNonEmptyPosDoubleMap<IResourceType>> filteredWorkAmount =
            ImmutableNonEmptyPosDoublesHashMap.tryCreate(workAmountMap);
        if (!filteredWorkAmount.isPresent())
        {
            LOGGER.debug("no positive demands");
            return Optional.absent();
        }

        Set<IResourceType> stageSkills = processingStage.getResourceTypes();
        // Checked after filtering, so only types with positive amounts must belong to the stage; a
        // foreign type with a positive amount throws IllegalArgumentException.
        Preconditions.checkArgument(stageSkills.containsAll(filteredWorkAmount.get().keySet()),
            "work amound map contains illegal argument types");

        IProcessingStageWorkPackage instance =
            new ProcessingStageWorkPackage(processingStage, filteredWorkAmount.get());
        LOGGER.debug("created instance: {}", instance);

        return Optional.of(instance);
    }

}
