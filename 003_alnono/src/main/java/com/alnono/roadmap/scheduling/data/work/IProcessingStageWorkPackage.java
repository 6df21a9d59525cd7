package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;

import javax.annotation.concurrent.Immutable;

/**
 * A work package that is restricted to a single processing stage.
 * 
 */
@Immutable
public interface IProcessingStageWorkPackage extends IWorkPackage
{

    /**
     * Returns the processing stage for which this work package is specified.
     * 
     * @return the processing stage
     */
    IProcessingStage getProcessingStage();

    /**
     * This method should not be used in most situations as it removes the information about distributing the load over
     * different resources. However, in some cases (e.g. when dealing with assignment and processing stages in isolation
     * from each other), is suffices to know the total effort of fulfilling the work package requirements.
     * 
     * @return the total demanded amount for this work package
     */
    float getAmount();

}
