/*
 * Declares a per time step lookup that may give no amount.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

public interface IUnstructuredStageProfile {

	Optional<Float> getEligibleStageAmount(int timeStep);

}
