/*
 * Ties a lower time bound to an episode and a scheduling-enforced flag.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

interface IItemTimePlan extends IHasLowerTimeBound
{
    boolean isSchedulingEnforced();

    IEpisode getEpisode();
}
