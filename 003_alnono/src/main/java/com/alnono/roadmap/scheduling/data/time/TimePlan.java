/*
 * Time plan built from a non-empty set of episode streams, with an index from each episode ID to
 * its stream built once in the constructor. getStreamForEpisode answers from that index, so
 * lookups do not scan the streams.
 */
package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TimePlan implements ITimePlan
{
    private final Set<IEpisodeStream> episodeStreams;

    private final Map<String, IEpisodeStream> episodeToSteamMap;

    public TimePlan(final Set<IEpisodeStream> episodeStreams)
    {
        Preconditions.checkNotNull(episodeStreams, "streams must not be null");
        Preconditions.checkArgument(!episodeStreams.isEmpty(), "streams must not be empty");

        // The unmodifiable wrapper stops callers of getEpisodeStreams from adding or removing
        // streams, which would leave the index stale.
        this.episodeStreams = Collections.unmodifiableSet(episodeStreams);
        this.episodeToSteamMap = initEpisodeToStreamMap(episodeStreams);
    }

    /**
     * Walks every episode of every stream. If two streams share an episode ID, the later put wins,
     * so the returned stream depends on the set's iteration order.
     */
    private Map<String, IEpisodeStream> initEpisodeToStreamMap(final Set<IEpisodeStream> streams)
    {
        final Map<String, IEpisodeStream> episodeToStream = Maps.newHashMap();

        for (final IEpisodeStream stream : streams)
        {
            final List<IEpisode> episodes = stream.getEpisodes();
            for (final IEpisode episode : episodes)
            {
                episodeToStream.put(episode.getId(), stream);
            }
        }

        return episodeToStream;
    }

    @Override
    public Set<IEpisodeStream> getEpisodeStreams()
    {
        return episodeStreams;
    }

    @Override
    public Optional<IEpisodeStream> getStreamForEpisode(final String episodeId)
    {
        // An unknown ID gives an absent Optional instead of null.
        return Optional.fromNullable(episodeToSteamMap.get(episodeId));
    }

    @Override
    public String toString()
    {
        return "TimePlan [episodeStreams=" + Joiner.on(",").join(episodeStreams) + "]";
    }
}
