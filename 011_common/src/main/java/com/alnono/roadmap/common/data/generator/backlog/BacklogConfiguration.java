/*
 * Value holders for a generated plan's backlog: a list of top-level item configurations, each with
 * a title, an optional estimate and child item configurations. The lists are stored as given, not
 * copied, so later changes by the caller show through the getters.
 */
package com.alnono.roadmap.common.data.generator.backlog;

import com.google.common.base.Optional;

import java.util.List;

/**
 * A backlog of given epics.
 */
public class BacklogConfiguration implements IBacklogConfiguration {

    private final List<IItemConfiguration> epicConfigurations;

    public BacklogConfiguration(List<IItemConfiguration> epicConfigurations) {
        this.epicConfigurations = epicConfigurations;
    }

    @Override
    public List<IItemConfiguration> getEpicConfigurations() {
        return epicConfigurations;
    }

    /**
     * An epic or story with an optional total estimate and its children.
     */
    public static class ItemConfiguration implements IItemConfiguration {

        private final String title;
        /**
         * Optional.absent() means no estimate; BacklogPersistency then writes no estimate at all
         * rather than zero.
         */
        private final Optional<Double> estimate;
        /**
         * Children use the same type, so they could nest deeper, but BacklogPersistency reads only
         * one level of children under each epic.
         */
        private final List<IItemConfiguration> childConfigurations;

        public ItemConfiguration(String title, Optional<Double> estimate, List<IItemConfiguration> childConfigurations) {
            this.title = title;
            this.estimate = estimate;
            this.childConfigurations = childConfigurations;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Optional<Double> getEstimate() {
            return estimate;
        }

        @Override
        public List<IItemConfiguration> getChildConfigurations() {
            return childConfigurations;
        }
    }
}
