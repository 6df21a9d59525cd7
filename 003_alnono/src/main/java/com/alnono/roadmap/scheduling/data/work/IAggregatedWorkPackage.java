package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;

import java.util.List;

/**
 * Specifies how much work of which type is needed to perform a processing item. For different resource types a resource
 * of this type might be usable to perform the amount of work of this type (TODO define scaling factor when needed).
 * 
 * 
 */
public interface IAggregatedWorkPackage extends IWorkPackage {

  /**
   * Stages in this package's order. getPreviousStage and getNextStage navigate this same order.
   */
  List<IProcessingStage> getSpecifiedStages();

  /**
   * @param stage
   * @return work package for stage if it exists, absent otherwise
   */
  Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage);

  /**
   * @return the total demand over all stages
   */
  float getDemand();

  /**
   * finds the previous stage of that stage
   * 
   * @param stage
   *          stage to lookup
   * @return previous stage
   */
  public abstract Optional<IProcessingStage> getPreviousStage(IProcessingStage stage);

  /**
   * finds the next stage of that stage
   * 
   * @param stage
   *          stage to lookup
   * @return next stage
   */
  public abstract Optional<IProcessingStage> getNextStage(IProcessingStage stage);

}
