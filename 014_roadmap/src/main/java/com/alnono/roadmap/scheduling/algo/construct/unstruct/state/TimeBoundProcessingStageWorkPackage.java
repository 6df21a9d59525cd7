/*
 * Pairs a processing-stage work package with a lower and an upper time bound and with a minimum
 * and an eligible work amount. Calls for the stage, the amount, the resource types and the plus
 * and minus arithmetic go straight to the wrapped package. The bounds and the two amounts come
 * from the values given at construction. No field changes after construction.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.ITimeBoundProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Set;

/**
 * 
 * Time bound and augmented work package. It has no dependency graph attached and does not refer to any resource
 * pools; instead it keeps the work package and augments it with a time range in which it can be considered and
 * with minimum and eligible work amounts.
 *
 */
public class TimeBoundProcessingStageWorkPackage implements ITimeBoundProcessingStageWorkPackage {

	/**
	 * Target of every delegated call; plus and minus return what the wrapped package returns, so
	 * those results carry none of this wrapper's time bounds or work amounts.
	 */
	private final IProcessingStageWorkPackage workPackage;
	private final int lowerTimeBound;
	private final int upperTimeBound;
	private final float minWorkAmount;
	private final float eligibleWorkAmount;

	/**
	 * Stores each argument as given, with no checks; nothing here keeps the lower bound at or
	 * below the upper bound or the amounts non-negative. A null package fails only on the first
	 * delegated call.
	 */
	public TimeBoundProcessingStageWorkPackage(IProcessingStageWorkPackage workPackage, int lowerTimeBound,
			int upperTimeBound, float minWorkAmount, float eligibleWorkAmount) {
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
	public float getAmount() {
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
	public float getMinWorkAmount() {
		return minWorkAmount;
	}

	@Override
	public int getUpperTimeBound() {
		return upperTimeBound;
	}

	@Override
	public float getEligibleWorkAmount() {
		return eligibleWorkAmount;
	}

	@Override
	public String toString() {
		// The bounds are printed under the labels releaseTime and timeBound, and
		// eligibleWorkAmount is not printed.
		return "TimeBoundProcessingStageWorkPackage [workPackage=" + workPackage + ", releaseTime=" + lowerTimeBound
				+ ", timeBound=" + upperTimeBound + ", minWorkAmount=" + minWorkAmount + "]";
	}

}
