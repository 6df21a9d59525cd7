/*
 * Pairs a stage work package with a time window and two work amounts, the minimum to schedule and
 * the amount eligible. Stage, amount, type and arithmetic queries all go to the wrapped package.
 * All fields are final and set once in the constructor.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.ITimeBoundProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Set;

public class TimeBoundProcessingStageWorkPackage implements ITimeBoundProcessingStageWorkPackage {

  private final IProcessingStageWorkPackage workPackage;
  private final int lowerTimeBound;
  private final int upperTimeBound;
  /**
   * The least work a scheduler should assign in one step. ItemSchedulingState keeps it no larger
   * than the eligible amount.
   */
  private final double minWorkAmount;
  /**
   * The most work available for scheduling from the lower bound on. It may be less than getAmount.
   */
  private final double eligibleWorkAmount;

  public TimeBoundProcessingStageWorkPackage(IProcessingStageWorkPackage workPackage, int lowerTimeBound,
                                             int upperTimeBound, double minWorkAmount, double eligibleWorkAmount) {
    this.workPackage = workPackage;
    this.lowerTimeBound = lowerTimeBound;
    this.upperTimeBound = upperTimeBound;
    this.minWorkAmount = minWorkAmount;
    this.eligibleWorkAmount = eligibleWorkAmount;
  }

  @Override
  public int getLowerTimeBound() {
    return this.lowerTimeBound;
  }

  @Override
  public IProcessingStage getProcessingStage() {
    return this.workPackage.getProcessingStage();
  }

  @Override
  public Optional<IProcessingStageWorkPackage> minus(IProcessingStageWorkPackage minuend) {
    return this.workPackage.minus(minuend);
  }

  @Override
  public IProcessingStageWorkPackage plus(IProcessingStageWorkPackage summand) {
    return this.workPackage.plus(summand);
  }

  @Override
  public double getAmount() {
    return this.workPackage.getAmount();
  }

  @Override
  public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts() {
    return this.workPackage.getPositiveTypeAmounts();
  }

  @Override
  public Set<IResourceType> getResourceTypes() {
    return this.workPackage.getResourceTypes();
  }

  @Override
  public double getMinWorkAmount() {
    return this.minWorkAmount;
  }

  @Override
  public int getUpperTimeBound() {
    return this.upperTimeBound;
  }

  @Override
  public double getEligibleWorkAmount() {
    return this.eligibleWorkAmount;
  }

  @Override
  public String toString() {
    return "TimeBoundProcessingStageWorkPackage [workPackage=" + this.workPackage + ", releaseTime="
           + this.lowerTimeBound + ", timeBound=" + this.upperTimeBound + ", minWorkAmount=" + this.minWorkAmount
           + "]";
  }
}
