/*
 * Extends the lower-time-bound contract with an episode and a flag saying whether scheduling is
 * enforced.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

public interface IItemTimePlan extends IHasLowerTimeBound {

    boolean isSchedulingEnforced();

    IEpisode getEpisode();

}
