package com.alnono.roadmap.common.data.generator.backlog;

import com.google.common.base.Optional;

import java.util.List;

/**
 * The backlog of a generated plan: epics, each with a total estimate or with stories that have one.
 */
public interface IBacklogConfiguration {

    List<IItemConfiguration> getEpicConfigurations();

    /**
     * An epic or story.
     */
    interface IItemConfiguration {

        String getTitle();

        Optional<Double> getEstimate();

        List<IItemConfiguration> getChildConfigurations();
    }
}
