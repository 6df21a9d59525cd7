package com.alnono.roadmap.common.data.generator.rand.settings;

import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;

/**
 * Ranges for the stages and skills of a random plan.
 */
public interface IRandomizedSettingsConfiguration {

    ISettingsConfiguration toSettingsConfiguration();
}
