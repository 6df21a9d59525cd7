/*
 * Links one mutable resource to one resource type within one processing stage, exposed through
 * three read-only accessors.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

public interface IResourceToTypeWeightVariable {

    public IMutableResource getMutableResource();

    public IResourceType getResourceType();

    public IProcessingStage getProcessingStage();

}
