/*
 * Maps each schedule episode to a Joda interval, keyed by episode id, using the time transformer's
 * instants for the episode's start and end. The result is a hash map, so the priority order of the
 * input set is not kept.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;

import java.util.LinkedHashSet;
import java.util.Map;

import org.joda.time.Interval;

class ReleaseTransformer {

	private final ITimeTransformer timeTransformer;

	ReleaseTransformer(ITimeTransformer timeTransformer) {
		this.timeTransformer = timeTransformer;
	}

	Map<String, Interval> transform(LinkedHashSet<IEpisodeSchedule> episodeSchedulesPrioOrdered) {

		Map<String, Interval> releaseIntervals = Maps.newHashMap();

		for (IEpisodeSchedule episodeSchedule : episodeSchedulesPrioOrdered) {

			// Episodes of zero or negative length get no entry, so a lookup by their id later
			// finds nothing.
			if (episodeSchedule.getLength() <= 0) {
				continue;
			}

			long startInstant = timeTransformer.getInstant(episodeSchedule.getStart());
			long endInstant = timeTransformer.getInstant(episodeSchedule.getEnd());

			Interval interval = new Interval(startInstant, endInstant);
			releaseIntervals.put(episodeSchedule.getId(), interval);

		}

		return releaseIntervals;
	}
}
