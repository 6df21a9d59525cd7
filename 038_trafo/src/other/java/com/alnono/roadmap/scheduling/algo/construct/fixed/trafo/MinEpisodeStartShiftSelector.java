/*
 * Picks, among an item's possible episodes, the one whose start lies at or after the item's
 * solution start with the smallest gap. It returns that episode's existing schedule or a new empty
 * one. An episode's start comes from its fixed start time, or else from its existing schedule.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

class MinEpisodeStartShiftSelector {

	Optional<IEpisodeSchedule> tryGetMinShiftSchedule(IIntegerInterval solutionInterval,
			List<IEpisode> possibleEpisodes, BiMap<String, IEpisodeSchedule> episodeSchedules) {
		// Example: a solution start of 10 with episode starts 8, 12 and 15 gives gaps -2
		// (rejected), 2 and 5, so the episode starting at 12 wins. On equal gaps the strict
		// comparison keeps the earlier episode in the list.
		int minEarliestStartShift = Integer.MAX_VALUE;
		IEpisode minEarliestStartShiftEpisode = null;
		for (IEpisode episode : possibleEpisodes) {
			Optional<Integer> start = getEpisodeStart(episode, (IIntegerInterval) episodeSchedules.get(episode.getId()));
			if (start.isPresent()) {
				int diff = start.get() - solutionInterval.getStart();
				if (diff >= 0 && diff < minEarliestStartShift) {
					minEarliestStartShift = diff;
					minEarliestStartShiftEpisode = episode;
				}

			}
		}
		if (minEarliestStartShiftEpisode != null) {
			if (episodeSchedules.containsKey(minEarliestStartShiftEpisode.getId())) {
				return Optional.of(episodeSchedules.get(minEarliestStartShiftEpisode.getId()));
			} else {
				// No schedule exists yet for the chosen episode, so an empty one is built with the
				// solution start.
				return Optional.of(EpisodeSchedule.createEmpty(minEarliestStartShiftEpisode, solutionInterval.getStart()));
			}
		}

		// Absent when no episode has a known start, or when every known start lies before the
		// solution interval.
		return Optional.absent();

	}

	private Optional<Integer> getEpisodeStart(IEpisode episode, @Nullable IIntegerInterval schedule) {
		if (schedule == null && !episode.getFixedStartTime().isPresent()) {
			return Optional.absent();
		}

		// A fixed start of -1 counts as no fixed start, so the start falls back to the schedule's
		// start.
		int start = episode.getFixedStartTime().or(-1);
		if (start == -1 && schedule == null) {
			return Optional.absent();
		}

		if (start == -1) {
			start = schedule.getStart();
		}

		return Optional.of(start);
	}
}
