/*
 * Exposes the collected statistics as two sets, one for work slots and one for episodes.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import java.util.Set;

public interface IRoadmapStatistics {

    Set<IWorkSlotData> getWorkSlotStatistics();

    Set<IEpisodeStatistics> getEpisodeStatistics();

}
