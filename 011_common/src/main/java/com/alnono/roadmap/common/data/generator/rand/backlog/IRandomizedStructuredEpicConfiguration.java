package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;

/**
 * Ranges for an epic with stories.
 */
public interface IRandomizedStructuredEpicConfiguration {

    IBacklogConfiguration.IItemConfiguration toEpicConfiguration(String title);
}
