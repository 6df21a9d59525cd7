package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;

/**
 * What the plan's settings turn into: the processing definition and the resource types.
 */
public interface SchedulingConfigurationTransformationResult {

    IProcessingDefinition getProcessingDefinition();

    IResourceTypeMapping getResourceTypeMapping();
}
