/*
 * Loose time restriction that binds an item to a whole episode stream without fixing an episode:
 * it is never strictly assigned, reports no fixed episode, and offers every episode of the stream
 * as a possible choice.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;

import java.util.List;

public class StreamRestriction implements TimePlanRestriction {

    private final IEpisodeStream stream;

    /**
     * A null stream is rejected here with a NullPointerException, so the later getters can call it
     * without checks.
     */
    public StreamRestriction(IEpisodeStream stream) {
        Preconditions.checkNotNull(stream, "stream must not be null");
        this.stream = stream;
    }

    @Override
    public String getStreamId() {
        return stream.getId();
    }

    @Override
    public Optional<String> getFixedEpisodeId() {
        return Optional.absent();
    }

    @Override
    public Optional<IEpisode> getFixedEpisode() {
        return Optional.absent();
    }

    @Override
    public boolean isStrictlyAssigned() {
        return false;
    }

    @Override
    public List<IEpisode> getPossibleEpisodes() {
        return stream.getEpisodes();
    }
}
