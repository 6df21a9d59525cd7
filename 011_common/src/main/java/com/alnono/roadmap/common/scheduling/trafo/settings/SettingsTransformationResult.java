/*
 * Pairs a processing definition with a resource type mapping, as given at construction, and hands
 * each back unchanged; nothing is checked or computed.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;

import javax.annotation.concurrent.Immutable;

@Immutable
class SettingsTransformationResult implements SchedulingConfigurationTransformationResult {

    private final IProcessingDefinition processingDefinition;
    private final IResourceTypeMapping resourceTypeMapping;

    /**
     * Neither argument is checked, so a null passed here comes back from its getter.
     */
    SettingsTransformationResult(IProcessingDefinition processingDefinition, IResourceTypeMapping resourceTypeMapping) {
        this.processingDefinition = processingDefinition;
        this.resourceTypeMapping = resourceTypeMapping;
    }

    @Override
    public IProcessingDefinition getProcessingDefinition() {
        return processingDefinition;
    }

    @Override
    public IResourceTypeMapping getResourceTypeMapping() {
        return resourceTypeMapping;
    }
}
