/*
 * Holds the per-slot and per-episode statistics of one schedule, as produced by
 * ScheduleStatisticsProvider. The constructor stores the given sets themselves, and the getters
 * return those same instances.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ScheduleStatistics implements IRoadmapStatistics {

	private final Set<IWorkSlotData> workSlotStatistics;

	private final Set<IEpisodeStatistics> episodeStatistics;

	public ScheduleStatistics(Set<IWorkSlotData> workSlotStatistics, Set<IEpisodeStatistics> episodeStatistics) {
		super();
		this.workSlotStatistics = workSlotStatistics;
		this.episodeStatistics = episodeStatistics;
	}

	@Override
	public Set<IWorkSlotData> getWorkSlotStatistics() {
		return workSlotStatistics;
	}

	@Override
	public Set<IEpisodeStatistics> getEpisodeStatistics() {
		return episodeStatistics;
	}
}
