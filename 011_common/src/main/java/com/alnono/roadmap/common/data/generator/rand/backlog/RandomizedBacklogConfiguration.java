/*
 * Draws a backlog of a fixed number of epics titled Epic 1 up to Epic n. For each epic a
 * percentage roll picks whether the structured configuration (epic with stories) or the
 * unstructured one (epic with one overall estimate) draws it, and the chosen one receives the
 * title. The epics are wrapped in a BacklogConfiguration in title order.
 */
package com.alnono.roadmap.common.data.generator.rand.backlog;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.backlog.BacklogConfiguration;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;

import java.util.List;

/**
 * A number of epics ("Epic 1", ...), each with stories at the given percentage, otherwise estimated as a
 * whole.
 */
public class RandomizedBacklogConfiguration implements IRandomizedBacklogConfiguration {

    private final int epics;
    /**
     * Chance in percent for each epic to get stories: percentage compares a draw from 0 to 99
     * against it, so 0 or less never picks structured, and 100 or more always does.
     */
    private final int structuredEpicPercentage;
    private final IRandomizedStructuredEpicConfiguration structuredEpicConfiguration;
    private final IRandomizedUnstructuredEpicConfiguration unstructuredEpicConfiguration;

    /**
     * Fields start at 0 and null; with an epic count of 0 the backlog is empty and neither epic
     * configuration is ever called.
     */
    public static class Builder {

        private int epics;
        private int structuredEpicPercentage;
        private IRandomizedStructuredEpicConfiguration structuredEpicConfiguration;
        private IRandomizedUnstructuredEpicConfiguration unstructuredEpicConfiguration;

        public Builder withEpicCount(int epics) {
            this.epics = epics;
            return this;
        }

        public Builder withStructuredEpicPercentage(int structuredEpicPercentage) {
            this.structuredEpicPercentage = structuredEpicPercentage;
            return this;
        }

        public Builder withStructuredEpicConfiguration(IRandomizedStructuredEpicConfiguration structuredEpicConfiguration) {
            this.structuredEpicConfiguration = structuredEpicConfiguration;
            return this;
        }

        public Builder withUnstructuredEpicConfiguration(IRandomizedUnstructuredEpicConfiguration unstructuredEpicConfiguration) {
            this.unstructuredEpicConfiguration = unstructuredEpicConfiguration;
            return this;
        }

        public RandomizedBacklogConfiguration build() {
            return new RandomizedBacklogConfiguration(epics, structuredEpicPercentage, structuredEpicConfiguration,
                    unstructuredEpicConfiguration);
        }
    }

    private RandomizedBacklogConfiguration(int epics, int structuredEpicPercentage,
            IRandomizedStructuredEpicConfiguration structuredEpicConfiguration,
            IRandomizedUnstructuredEpicConfiguration unstructuredEpicConfiguration) {
        this.epics = epics;
        this.structuredEpicPercentage = structuredEpicPercentage;
        this.structuredEpicConfiguration = structuredEpicConfiguration;
        this.unstructuredEpicConfiguration = unstructuredEpicConfiguration;
    }

    @Override
    public IBacklogConfiguration toBacklogConfiguration() {
        List<IBacklogConfiguration.IItemConfiguration> epicConfigurations = Lists.newArrayList();
        // Counts from 1 so titles read Epic 1 to Epic n; a count of 0 or less skips the loop and
        // gives an empty backlog.
        for (int epic = 1; epic <= epics; epic++) {
            String title = "Epic " + epic;
            // One roll per epic, so the split varies between draws: with 30 percent and 10 epics
            // about 3 get stories on average, but anything from 0 to 10 can occur. Only the chosen
            // configuration is called.
            epicConfigurations.add(RandomRange.percentage(structuredEpicPercentage)
                    ? structuredEpicConfiguration.toEpicConfiguration(title)
                    : unstructuredEpicConfiguration.toEpicConfiguration(title));
        }
        return new BacklogConfiguration(epicConfigurations);
    }
}
