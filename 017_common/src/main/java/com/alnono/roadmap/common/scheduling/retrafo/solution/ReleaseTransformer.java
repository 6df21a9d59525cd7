/*
 * Maps each scheduled episode that has a positive length to its interval in absolute time, keyed
 * by the episode id.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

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

    /**
     * The result is a HashMap, so the priority order of the input is not kept, and a repeated id
     * keeps the interval of the later episode.
     */
    Map<String, Interval> transform(LinkedHashSet<IEpisodeSchedule> episodeSchedulesPrioOrdered) {
        Map<String, Interval> releaseIntervals = Maps.newHashMap();
        for (IEpisodeSchedule episodeSchedule : episodeSchedulesPrioOrdered) {
            if (episodeSchedule.getLength() <= 0) {
                continue; // skip episodes without a scheduled length
            }
            long startInstant = timeTransformer.getInstant(episodeSchedule.getStart());
            long endInstant = timeTransformer.getInstant(episodeSchedule.getEnd());
            // Joda Interval reads the two instants as epoch milliseconds and throws if the end
            // lies before the start.
            Interval interval = new Interval(startInstant, endInstant);
            releaseIntervals.put(episodeSchedule.getId(), interval);
        }
        return releaseIntervals;
    }
}
