/*
 * Draws releases laid end to end from a start date. Each release lasts a random whole number of
 * days from an inclusive range, and the next one begins where it ends. Start and end are passed on
 * as epoch milliseconds.
 */
package com.alnono.roadmap.common.data.generator.rand.time;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.generator.rand.RandomRange;
import com.alnono.roadmap.common.data.generator.time.IReleaseConfiguration;
import com.alnono.roadmap.common.data.generator.time.ITimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.time.ReleaseConfiguration;
import com.alnono.roadmap.common.data.generator.time.TimePlanConfiguration;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Releases one after another from the start date, each lasting a random number of days.
 */
public class RandomizedTimePlanConfiguration implements IRandomizedTimePlanConfiguration {

    private final int releases;
    private final int minDurationInDays;
    private final int maxDurationInDays;
    private final DateTime startDate;

    public static class Builder {

        private int releases;
        private int minDurationInDays;
        private int maxDurationInDays;
        /**
         * Defaults to the moment the builder is created, so an unset start date is fixed per
         * builder, not taken anew on each draw.
         */
        private DateTime startDate = new DateTime();

        public Builder withReleaseCount(int releases) {
            this.releases = releases;
            return this;
        }

        public Builder withReleaseDurationInDaysBetween(int minDurationInDays, int maxDurationInDays) {
            this.minDurationInDays = minDurationInDays;
            this.maxDurationInDays = maxDurationInDays;
            return this;
        }

        public Builder withStartDate(DateTime startDate) {
            this.startDate = startDate;
            return this;
        }

        public RandomizedTimePlanConfiguration build() {
            return new RandomizedTimePlanConfiguration(releases, minDurationInDays, maxDurationInDays, startDate);
        }
    }

    private RandomizedTimePlanConfiguration(int releases, int minDurationInDays, int maxDurationInDays, DateTime startDate) {
        this.releases = releases;
        this.minDurationInDays = minDurationInDays;
        this.maxDurationInDays = maxDurationInDays;
        this.startDate = startDate;
    }

    @Override
    public ITimePlanConfiguration toTimePlanConfiguration() {
        List<IReleaseConfiguration> releaseConfigurations = Lists.newArrayList();
        // Reset to the start date on every call, so each draw begins at the same date.
        DateTime start = startDate;
        for (int release = 1; release <= releases; release++) {
            // Inclusive bounds: 10 and 14 give 10 to 14 days, and a duration of 0 gives a release
            // whose start equals its end.
            DateTime end = start.plusDays(RandomRange.between(minDurationInDays, maxDurationInDays));
            releaseConfigurations.add(new ReleaseConfiguration("Release " + release, start.getMillis(), end.getMillis()));
            // The next release starts exactly at this end, so releases neither overlap nor leave
            // gaps: lengths 12 and 10 from day 0 give day 0 to 12, then 12 to 22.
            start = end;
        }
        return new TimePlanConfiguration(releaseConfigurations);
    }
}
