/*
 * Decorates a mutable stage work package with a time window and two work amounts, all fixed at
 * construction. Stage, amount, per-type amounts and resource types are read through to the wrapped
 * package, and increase and decrease change its demand in place. As a result getAmount moves while
 * the bounds, the minimum work amount and the eligible work amount stay as given.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

class MutableTimeBoundProcessingStageWorkPackageImpl implements MutableTimeBoundStageWorkPackage
{

    /**
     * Stored, not copied: changes made through this wrapper and changes made directly on the
     * package affect the same object.
     */
    private final MutableStageWorkPackage workPackage;

    private final int lowerTimeBound;

    private final int upperTimeBound;

    private final float minWorkAmount;

    private final float eligibleWorkAmount;

    public MutableTimeBoundProcessingStageWorkPackageImpl(MutableStageWorkPackage workPackage, int lowerTimeBound, int upperTimeBound, float minWorkAmount, float eligibleWorkAmount)
    {
        this.workPackage = workPackage;
        this.lowerTimeBound = lowerTimeBound;
        this.upperTimeBound = upperTimeBound;
        this.minWorkAmount = minWorkAmount;
        this.eligibleWorkAmount = eligibleWorkAmount;
    }

    @Override
    public int getLowerTimeBound()
    {
        return lowerTimeBound;
    }

    @Override
    public IProcessingStage getProcessingStage()
    {
        return workPackage.getProcessingStage();
    }

    @Override
    public float getAmount()
    {
        return workPackage.getAmount();
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts()
    {
        return workPackage.getPositiveTypeAmounts();
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        return workPackage.getResourceTypes();
    }

    @Override
    public float getMinWorkAmount()
    {
        return minWorkAmount;
    }

    @Override
    public int getUpperTimeBound()
    {
        return upperTimeBound;
    }

    @Override
    public float getEligibleWorkAmount()
    {
        return eligibleWorkAmount;
    }

    @Override
    public String toString()
    {
        // Prints the lower bound under the label releaseTime and the upper bound as timeBound.
        // eligibleWorkAmount is not part of the output.
        return "TimeBoundProcessingStageWorkPackage [workPackage=" + workPackage + ", releaseTime=" + lowerTimeBound + ", timeBound=" + upperTimeBound
                + ", minWorkAmount=" + minWorkAmount + "]";
    }

    @Override
    public void increase(PositivePrimitivesMap<IResourceType> workPackage)
    {
        // The parameter has the same name as the field, so the this. qualifier is what selects the
        // wrapped package here.
        this.workPackage.increase(workPackage);
    }

    @Override
    public boolean isEmpty()
    {
        return workPackage.isEmpty();
    }

    @Override
    public void decrease(PositivePrimitivesMap<IResourceType> workPackage)
    {
        // As in increase, this. picks the field rather than the same-named parameter.
        this.workPackage.decrease(workPackage);
    }

}
