package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

/**
 * Statistics of one episode (release) of a schedule over the slots it covers.
 */
public interface IEpisodeStatistics extends IIntervalStatistics, IIdentifiable {

    /**
     * The work scheduled after the episode's fixed end, when it has one.
     */
    Optional<Double> getOverBookedWork();
}
