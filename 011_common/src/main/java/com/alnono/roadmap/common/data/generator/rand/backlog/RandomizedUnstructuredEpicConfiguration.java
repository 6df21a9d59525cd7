/*
 * Draws an epic with no stories whose only size is one random overall estimate, drawn anew on each
 * call.
 */
package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.backlog.BacklogConfiguration;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;

/**
 * An epic without stories with a random total estimate.
 */
public class RandomizedUnstructuredEpicConfiguration implements IRandomizedUnstructuredEpicConfiguration {

    /**
     * Bounds of the estimate, min included and max excluded; if max is not above min the estimate
     * is exactly min.
     */
    private final double minEstimation;
    private final double maxEstimation;

    public static class Builder {

        private double minEstimation;
        private double maxEstimation;

        public Builder withOverallEstimationBetween(double minEstimation, double maxEstimation) {
            this.minEstimation = minEstimation;
            this.maxEstimation = maxEstimation;
            return this;
        }

        public RandomizedUnstructuredEpicConfiguration build() {
            return new RandomizedUnstructuredEpicConfiguration(minEstimation, maxEstimation);
        }
    }

    private RandomizedUnstructuredEpicConfiguration(double minEstimation, double maxEstimation) {
        this.minEstimation = minEstimation;
        this.maxEstimation = maxEstimation;
    }

    @Override
    public IBacklogConfiguration.IItemConfiguration toEpicConfiguration(String title) {
        // Same shape as a story: estimate present and children empty; bounds 10.0 and 20.0 give a
        // value such as 14.7, bounds 10.0 and 10.0 always 10.0.
        return new BacklogConfiguration.ItemConfiguration(title, Optional.of(RandomRange.between(minEstimation, maxEstimation)),
                Lists.<IBacklogConfiguration.IItemConfiguration> newArrayList());
    }
}
