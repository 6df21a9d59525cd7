/*
 * Gives a stage's eligible amount at a time step, as an Optional.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

public interface IUnstructuredStageProfile {

    Optional<Double> getEligibleStageAmount(int time);

}
