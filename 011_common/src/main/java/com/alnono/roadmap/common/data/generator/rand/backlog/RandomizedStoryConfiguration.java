/*
 * Draws a single story: a leaf item with the given title, a random estimate and no children.
 */
package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.backlog.BacklogConfiguration;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;

/**
 * A story with a random total estimate.
 */
public class RandomizedStoryConfiguration implements IRandomizedStoryConfiguration {

    /**
     * Bounds of the estimate: the draw lies from min up to but not including max, and equal or
     * reversed bounds give exactly min.
     */
    private final double minEstimation;
    private final double maxEstimation;

    public static class Builder {

        private double minEstimation;
        private double maxEstimation;

        public Builder withOverallEstimationBetweeen(double minEstimation, double maxEstimation) {
            this.minEstimation = minEstimation;
            this.maxEstimation = maxEstimation;
            return this;
        }

        public RandomizedStoryConfiguration build() {
            return new RandomizedStoryConfiguration(minEstimation, maxEstimation);
        }
    }

    private RandomizedStoryConfiguration(double minEstimation, double maxEstimation) {
        this.minEstimation = minEstimation;
        this.maxEstimation = maxEstimation;
    }

    @Override
    public IBacklogConfiguration.IItemConfiguration toStoryConfiguration(String title) {
        // The estimate is always present and a new empty child list is built per story; e.g.
        // bounds 1.0 and 5.0 give a value such as 3.2, bounds 2.0 and 2.0 always 2.0.
        return new BacklogConfiguration.ItemConfiguration(title, Optional.of(RandomRange.between(minEstimation, maxEstimation)),
                Lists.<IBacklogConfiguration.IItemConfiguration> newArrayList());
    }
}
