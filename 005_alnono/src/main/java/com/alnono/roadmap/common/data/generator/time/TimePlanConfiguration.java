/*
 * Supplies a generated plan's releases without any streams. The stream list is a new empty list on
 * each call, so every given release goes to the default stream. That list is the same reference
 * passed to the constructor.
 */
package com.alnono.roadmap.common.data.generator.time;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Releases in the default stream of the plan, without streams of their own.
 */
public class TimePlanConfiguration implements ITimePlanConfiguration {

    private final List<IReleaseConfiguration> releaseConfigurations;

    public TimePlanConfiguration(List<IReleaseConfiguration> releaseConfigurations) {
        this.releaseConfigurations = releaseConfigurations;
    }

    @Override
    public List<IStreamConfiguration> getStreamConfigurations() {
        return Lists.newArrayList();
    }

    @Override
    public List<IReleaseConfiguration> getDefaultStreamReleaseConfigurations() {
        return releaseConfigurations;
    }
}
