package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Finds the first episode, in list order, whose interval holds the whole solution interval, so
 * list order decides between several covering episodes.
 */
class CoveringEpisodeSelector {

	/**
	 * Tries to find an episode that contains (inclusively) the interval given.
	 * 
	 * @param solutionInterval
	 * @param possibleEpisodes
	 * @param episodeSchedules
	 * @return a covering episode, if present
	 */
	Optional<IEpisodeSchedule> tryGetCoveringSchedule(IIntegerInterval solutionInterval, List<IEpisode> possibleEpisodes,
			BiMap<String, IEpisodeSchedule> episodeSchedules) {
		for (IEpisode possibleEpisode : possibleEpisodes) {
			// Episodes with neither a fixed bound nor an existing schedule have no interval and
			// are skipped.
			IIntegerInterval episodeInterval = getEpisodeInterval(possibleEpisode,
					episodeSchedules.get(possibleEpisode.getId())).orNull();
			if (episodeInterval != null && isContained(solutionInterval, episodeInterval)) {
				// An existing schedule is returned as is, so the item joins it instead of getting
				// a second schedule for the same episode.
				if (episodeSchedules.containsKey(possibleEpisode.getId())) {
					return Optional.of(episodeSchedules.get(possibleEpisode.getId()));
				}

				return Optional.of(EpisodeSchedule.createEmpty(possibleEpisode, episodeInterval.getStart()));
			}
		}

		return Optional.absent();
	}

	/**
	 * Tests whether the solution interval is completely contained in the episode interval (borders inclusive).
	 * 
	 * @param solutionInterval
	 * @param episodeInterval
	 * @return contained or not
	 */
	private boolean isContained(IIntegerInterval solutionInterval, IIntegerInterval episodeInterval) {
		// Both borders count: episode [3,7] contains solution [3,7] but not [3,8].
		return episodeInterval.contains(solutionInterval.getStart()) && episodeInterval.contains(solutionInterval.getEnd());
	}

	/**
	 * Get interval of an episode (including the existing schedule if episode is infinite).
	 * 
	 * @param episode
	 * @param schedule
	 * @return interval, if any
	 */
	private Optional<IIntegerInterval> getEpisodeInterval(IEpisode episode, @Nullable IEpisodeSchedule schedule) {
		// -1 stands for no fixed time. A missing fixed end or start falls back to the existing
		// schedule's bound, e.g. fixed start 10 with schedule [4,20] gives [10,20].
		int end = episode.getFixedEndTime().or(-1);
		if (end == -1 && schedule == null) {
			return Optional.absent();
		} else if (end == -1) {
			end = schedule.getEnd();
		}

		int start = episode.getFixedStartTime().or(-1);
		if (start == -1 && schedule == null) {
			return Optional.absent();
		} else if (start == -1) {
			start = schedule.getStart();
		}
		return Optional.of(new IntegerInterval(start, end));
	}
}
