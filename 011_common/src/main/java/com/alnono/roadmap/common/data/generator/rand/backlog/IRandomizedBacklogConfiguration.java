package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;

/**
 * Ranges for the backlog of a random plan.
 */
public interface IRandomizedBacklogConfiguration {

    IBacklogConfiguration toBacklogConfiguration();
}
