/*
 * Contract for a per-stage work demand that shrinks as work is done: the decrease methods subtract
 * completed work, the queries report what remains per stage, and isEmpty reports when no stage has
 * demand left.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Map;

public interface IMutableAggregatedWorkPackage {

    void decrease(IAggregatedWorkPackage workIteration);

    void decrease(IProcessingStageWorkPackage minuend);

    double getWorkAmountForStage(IProcessingStage processingStage);

    boolean isEmpty();

    Map<IResourceType, Double> getPositiveDemandsForStage(IProcessingStage processingStage);

    List<IProcessingStage> getSpecifiedStages();

    Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage processingStage);

}
