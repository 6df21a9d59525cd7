/*
 * Describes a release of a generated plan with a title and fixed start and end times, and both are
 * always present. The primitive long fields mean that start and end can never be null. No delta
 * from a previous release and no primary version are given, so both come back absent.
 */
package com.alnono.roadmap.common.data.generator.time;

import com.google.common.base.Optional;

/**
 * A release with fixed start and end.
 */
public class ReleaseConfiguration implements IReleaseConfiguration {

    private final String title;
    private final long startDate;
    private final long endDate;

    public ReleaseConfiguration(String title, long startDate, long endDate) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Optional<Long> getStartDate() {
        return Optional.of(startDate);
    }

    @Override
    public Optional<Long> getEndDate() {
        return Optional.of(endDate);
    }

    @Override
    public Optional<Long> getDelta() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getPrimaryVersion() {
        return Optional.absent();
    }
}
