package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.ITemporalAssignmentRestriction;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable restriction: the stream id is required, the episode id is optional.
 */
@Immutable
class TemporalAssignmentRestriction implements ITemporalAssignmentRestriction {

    private final String streamId;
    
    private final String episodeId;
    
    /**
     * @param streamId     the stream ID
     * @param episodeId    the episode ID for a required release or null if no release is specified for this restriction
     */
    public TemporalAssignmentRestriction(String streamId, @Nullable String episodeId) {
        // A null stream id fails here, at construction.
        Preconditions.checkNotNull(streamId, "stream ID must not be null");
        this.streamId = streamId;
        this.episodeId = episodeId;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public Optional<String> getFixedEpisodeId() {
        // A null episode id comes back as absent, meaning no fixed release.
        return Optional.fromNullable(episodeId);
    }
}
