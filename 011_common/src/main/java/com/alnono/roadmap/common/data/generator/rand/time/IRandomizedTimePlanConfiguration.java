package com.alnono.roadmap.common.data.generator.rand.time;

import com.alnono.roadmap.common.data.generator.time.ITimePlanConfiguration;

/**
 * Ranges for the releases of a random plan.
 */
public interface IRandomizedTimePlanConfiguration {

    ITimePlanConfiguration toTimePlanConfiguration();
}
