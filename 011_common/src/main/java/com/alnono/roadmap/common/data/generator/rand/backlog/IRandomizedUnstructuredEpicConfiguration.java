package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;

/**
 * Ranges for an epic without stories, estimated as a whole.
 */
public interface IRandomizedUnstructuredEpicConfiguration {

    IBacklogConfiguration.IItemConfiguration toEpicConfiguration(String title);
}
