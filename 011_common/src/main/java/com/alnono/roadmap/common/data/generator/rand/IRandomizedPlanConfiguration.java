package com.alnono.roadmap.common.data.generator.rand;

import com.alnono.roadmap.common.data.generator.IPlanGeneratorConfiguration;

/**
 * Ranges from which a plan is drawn at random.
 */
public interface IRandomizedPlanConfiguration {

    /**
     * Draws a plan: every call gives another one.
     */
    IPlanGeneratorConfiguration toPlanConfiguration();
}
