/*
 * Among an item's possible episodes, chooses the one whose start lies at or after the item's
 * solved start with the smallest gap. It returns that episode's existing schedule, or a new empty
 * schedule starting at the solution start.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

class MinEpisodeStartShiftSelector {

	Optional<IEpisodeSchedule> tryGetMinShiftSchedule(IIntegerInterval solutionInterval, List<IEpisode> possibleEpisodes,
			BiMap<String, IEpisodeSchedule> episodeSchedules) {
		int minEarliestStartShift = Integer.MAX_VALUE;
		IEpisode minEarliestStartShiftEpisode = null;

		for (IEpisode episode : possibleEpisodes) {
			Optional<Integer> start = getEpisodeStart(episode, episodeSchedules.get(episode.getId()));
			if (start.isPresent()) {
				int diff = start.get() - solutionInterval.getStart();

				// Episodes that start before the solution are skipped, and because the comparison
				// is strict a tie keeps the episode that comes first in the list. Example: with a
				// solution start of 10 and episode starts of 8, 12 and 12, the diffs are -2, 2 and
				// 2, so the first 12 wins.
				if (diff >= 0 && diff < minEarliestStartShift) {
					minEarliestStartShift = diff;
					minEarliestStartShiftEpisode = episode;
				}
			}
		}

		if (minEarliestStartShiftEpisode != null) {
			if (episodeSchedules.containsKey(minEarliestStartShiftEpisode.getId())) {
				return Optional.of(episodeSchedules.get(minEarliestStartShiftEpisode.getId()));
			}

			return Optional.of(EpisodeSchedule.createEmpty(minEarliestStartShiftEpisode, solutionInterval.getStart()));
		}

		return Optional.absent();
	}

	/**
	 * A fixed start time takes precedence, then the start of the existing schedule; -1 acts as the
	 * absent marker, so a fixed start of -1 counts as missing.
	 */
	private Optional<Integer> getEpisodeStart(IEpisode episode, IIntegerInterval schedule) {
		int start = episode.getFixedStartTime().or(-1);
		if (start == -1 && schedule == null) {
			return Optional.absent();
		} else if (start == -1) {
			start = schedule.getStart();
		}

		return Optional.of(start);
	}

}
