/*
 * Wraps one stage's work package with a scheduling window and two amounts: the minimum to schedule
 * and the amount currently eligible. Queries and arithmetic go to the wrapped package, so the
 * results of minus and plus come from it and carry no window or amounts.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.ITimeBoundProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Set;

public class TimeBoundProcessingStageWorkPackage implements ITimeBoundProcessingStageWorkPackage {

    private final IProcessingStageWorkPackage workPackage;
    /**
     * Never below ItemSchedulingState's lower time bound, which takes the larger of the found step
     * and that bound.
     */
    private final int lowerTimeBound;
    private final int upperTimeBound;
    /**
     * ItemSchedulingState always sets this no higher than the eligible amount.
     */
    private final double minWorkAmount;
    /**
     * All open work when the stage has a freed step; otherwise the tracker's eligible amount at
     * the step it found.
     */
    private final double eligibleWorkAmount;

    public TimeBoundProcessingStageWorkPackage(IProcessingStageWorkPackage workPackage, int lowerTimeBound, int upperTimeBound,
            double minWorkAmount, double eligibleWorkAmount) {
        this.workPackage = workPackage;
        this.lowerTimeBound = lowerTimeBound;
        this.upperTimeBound = upperTimeBound;
        this.minWorkAmount = minWorkAmount;
        this.eligibleWorkAmount = eligibleWorkAmount;
    }

    @Override
    public int getLowerTimeBound() {
        return lowerTimeBound;
    }

    @Override
    public IProcessingStage getProcessingStage() {
        return workPackage.getProcessingStage();
    }

    @Override
    public Optional<IProcessingStageWorkPackage> minus(IProcessingStageWorkPackage minuend) {
        return workPackage.minus(minuend);
    }

    @Override
    public IProcessingStageWorkPackage plus(IProcessingStageWorkPackage summand) {
        return workPackage.plus(summand);
    }

    @Override
    public double getAmount() {
        return workPackage.getAmount();
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
        return workPackage.getPositiveTypeAmounts();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return workPackage.getResourceTypes();
    }

    @Override
    public double getMinWorkAmount() {
        return minWorkAmount;
    }

    @Override
    public int getUpperTimeBound() {
        return upperTimeBound;
    }

    @Override
    public double getEligibleWorkAmount() {
        return eligibleWorkAmount;
    }

    @Override
    public String toString() {
        // Prints the bounds as releaseTime and timeBound, and leaves out the eligible amount.
        return "TimeBoundProcessingStageWorkPackage [workPackage=" + workPackage + ", releaseTime=" + lowerTimeBound + ", timeBound="
                + upperTimeBound + ", minWorkAmount=" + minWorkAmount + "]";
    }

}
