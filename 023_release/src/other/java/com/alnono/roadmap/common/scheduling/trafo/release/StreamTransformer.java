/*
 * Turns a release stream into an episode stream for scheduling. Each listed release, followed by
 * the stream's later release, is converted by the ReleaseTransformer into one episode, in list
 * order. The stream's team set, when present, narrows the resource groups the episode stream may
 * be assigned.
 */
package com.alnono.roadmap.common.scheduling.trafo.release;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.time.EpisodeStream;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class StreamTransformer {

    private final ReleaseTransformer releaseTransformer;

    /**
     * Lets a ReleaseTransformer be supplied directly; the public constructor builds one from a
     * time transformer.
     */
    StreamTransformer(ReleaseTransformer releaseTransformer) {
        this.releaseTransformer = releaseTransformer;
    }

    public StreamTransformer(ITimeTransformer timeTransformer) {
        this(new ReleaseTransformer(timeTransformer));
    }

    IEpisodeStream transform(IStream stream, Set<String> availableResourceGroupIds) {
        List<IEpisode> episodes = transform(stream.getReleases(), stream.getLaterRelease(), stream.getId());

        Set<String> assignableGroupIds = getAssignableGroupIds(stream, availableResourceGroupIds);

        IEpisodeStream episodeStream = new EpisodeStream(stream.getId(), episodes, assignableGroupIds);
        return episodeStream;
    }

    /**
     * A null or empty team set means no restriction, so every available group is returned.
     * Otherwise only groups in both sets remain: teams {A,B} and available {B,C} give {B}, as a
     * Guava view backed by both sets.
     */
    private Set<String> getAssignableGroupIds(IStream stream, Set<String> availableResourceGroupIds) {
        Set<String> teamRestriction = stream.getTeams();
        if ((teamRestriction != null) && !teamRestriction.isEmpty()) {
            return Sets.intersection(teamRestriction, availableResourceGroupIds);
        }
        return availableResourceGroupIds;
    }

    private List<IEpisode> transform(List<IRelease> specifiedReleases, IRelease laterRelease, String streamId) {
        List<IEpisode> episodes = Lists.newArrayList();
        // Copied so that appending the later release leaves the stream's own list unchanged.
        List<IRelease> releases = Lists.newArrayList(specifiedReleases);
        releases.add(laterRelease);

        for (int i = 0; i < releases.size(); i++) {
            IRelease release = releases.get(i);
            // Every call gets the full list, including the later release, which always ends up as
            // the last episode.
            IEpisode episode = (IEpisode) releaseTransformer.transform(release, releases, streamId).get();
            episodes.add(episode);
        }

        return episodes;
    }

}
