/*
 * Maps each stream of a plan through a StreamTransformer into one episode stream and wraps the
 * collected set in a TimePlan. The time transformer given to the public constructor goes only to
 * the StreamTransformer it creates.
 */
package com.alnono.roadmap.common.scheduling.trafo.release;

import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.time.TimePlan;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Turns the plan's streams, with their releases, into the scheduler's time plan.
 */
@Immutable
public class TimePlanTransformer {

    private final StreamTransformer streamTransformer;

    TimePlanTransformer(StreamTransformer streamTransformer) {
        this.streamTransformer = streamTransformer;
    }

    public TimePlanTransformer(ITimeTransformer timeTransformer) {
        this(new StreamTransformer(timeTransformer));
    }

    public ITimePlan transformTimePlan(SchedulingPlan plan) {
        // A hash set keeps no stream order and folds together results that are equal, so the time
        // plan can hold fewer entries than the plan has streams.
        Set<IEpisodeStream> episodeStreams = Sets.newHashSet();
        for (SchedulingStream stream : plan.getStreams()) {
            episodeStreams.add(streamTransformer.transform(stream));
        }
        return new TimePlan(episodeStreams);
    }
}
