package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;

/**
 * Ranges for a story of a random backlog.
 */
public interface IRandomizedStoryConfiguration {

    IBacklogConfiguration.IItemConfiguration toStoryConfiguration(String title);
}
