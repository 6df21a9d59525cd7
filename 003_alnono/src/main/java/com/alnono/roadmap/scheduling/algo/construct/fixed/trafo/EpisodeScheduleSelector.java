/*
 * Picks the episode schedule that an item's solved interval should join by trying three strategies
 * in a fixed order. First it looks for an episode whose interval covers the whole solution
 * interval, then for the episode with the smallest non-negative start shift, and finally it falls
 * back to the last possible episode. Each step returns either the schedule already held in the id
 * map or a new empty one, and nothing is written to that map here.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

class EpisodeScheduleSelector {

	private final CoveringEpisodeSelector coveringEpisodeSelector;
	private final MinEpisodeStartShiftSelector minEpisodeStartShiftSelector;

	/**
	 * The no-argument constructor delegates here with fresh instances of both selectors.
	 */
	EpisodeScheduleSelector(CoveringEpisodeSelector coveringEpisodeSelector, MinEpisodeStartShiftSelector minEpisodeStartShiftSelector) {
		this.coveringEpisodeSelector =  coveringEpisodeSelector;
		this.minEpisodeStartShiftSelector =  minEpisodeStartShiftSelector;
	}
	
	public EpisodeScheduleSelector() {
		this(new CoveringEpisodeSelector(), new MinEpisodeStartShiftSelector());
	}

	IEpisodeSchedule getScheduleToAdd(IIntegerInterval solutionInterval, List<IEpisode> possibleEpisodes,
			BiMap<String, IEpisodeSchedule> episodeSchedules) {
		Optional<IEpisodeSchedule> coveringSchedule = coveringEpisodeSelector.tryGetCoveringSchedule(solutionInterval, possibleEpisodes,
				episodeSchedules);

		if (coveringSchedule.isPresent()) {
			return coveringSchedule.get();
		}

		Optional<IEpisodeSchedule> minShiftSchedule = minEpisodeStartShiftSelector.tryGetMinShiftSchedule(solutionInterval, possibleEpisodes,
				episodeSchedules);

		if (minShiftSchedule.isPresent()) {
			return minShiftSchedule.get();
		}

		// Reached only when no episode covers the interval and none starts at or after the
		// solution start.
		return getLatestPossibleEpisode(possibleEpisodes, episodeSchedules, solutionInterval);
	}

	private IEpisodeSchedule getLatestPossibleEpisode(List<IEpisode> possibleEpisodes,
			BiMap<String, IEpisodeSchedule> episodeSchedules, IIntegerInterval solution) {
		// Falls back to the last entry of possibleEpisodes; an empty list makes get(-1) throw
		// IndexOutOfBoundsException, so callers must supply at least one episode.
		IEpisodeSchedule laterSchedule = episodeSchedules.get(possibleEpisodes.get(possibleEpisodes.size() - 1).getId());
		if (laterSchedule == null) {
			// A new empty schedule for that episode starts at the solution's start, not at any
			// start time the episode defines.
			return EpisodeSchedule.createEmpty(possibleEpisodes.get(possibleEpisodes.size() - 1), solution.getStart());
		}

		return laterSchedule;
	}
}
