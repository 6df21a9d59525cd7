/*
 * Turns a scheduling stream into an episode stream by appending the stream's later release to its
 * specified releases and converting each with ReleaseTransformer. The stream id and teams are
 * carried over unchanged, and episode order follows release order, with the later release last.
 */
package com.alnono.roadmap.common.scheduling.trafo.release;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.time.EpisodeStream;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class StreamTransformer {

    private final ReleaseTransformer releaseTransformer;

    /**
     * This package-private constructor takes a prepared release transformer; the public one builds
     * it from a time transformer.
     */
    StreamTransformer(ReleaseTransformer releaseTransformer) {
        this.releaseTransformer = releaseTransformer;
    }

    public StreamTransformer(ITimeTransformer timeTransformer) {
        this(new ReleaseTransformer(timeTransformer));
    }

    IEpisodeStream transform(SchedulingStream referenceDataStream) {
        String streamId = referenceDataStream.getId();
        List<IEpisode> releases = transform(referenceDataStream.getReleases(), referenceDataStream.getLaterRelease(),
                streamId);
        return new EpisodeStream(streamId, releases, referenceDataStream.getTeams());
    }

    private List<IEpisode> transform(List<? extends SchedulingRelease> specifiedReleases, SchedulingRelease laterRelease, String streamId) {
        List<IEpisode> result = Lists.newArrayList();
        // Copying leaves the caller's list unchanged, and the appended later release guarantees at
        // least one element for ReleaseTransformer's first-element check. With no specified
        // releases, the later release becomes first and starts at timestep 0.
        List<SchedulingRelease> releases = Lists.<SchedulingRelease>newArrayList(specifiedReleases);
        releases.add(laterRelease);
        for (int i = 0; i < releases.size(); i++) {
            SchedulingRelease release = releases.get(i);
            // get() cannot fail here, because ReleaseTransformer only returns present results.
            IEpisode episode = releaseTransformer.transform(release, releases, streamId).get();
            result.add(episode);
        }
        return result;
    }

}
