/*
 * Contract for a time plan: its episode streams, and finding the stream that holds an episode ID.
 */
package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface ITimePlan
{
    public Set<IEpisodeStream> getEpisodeStreams();

    public Optional<IEpisodeStream> getStreamForEpisode(String episodeId);
}
