/*
 * Holds an immutable restriction naming a required stream and, optionally, a fixed episode within
 * it. The episode may be null and is handed out as an Optional.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.ITemporalAssignmentRestriction;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
class TemporalAssignmentRestriction implements ITemporalAssignmentRestriction {

    private final String streamId;
    private final String episodeId;

    public TemporalAssignmentRestriction(String streamId, @Nullable String episodeId) {
        // Fails fast with a NullPointerException when no stream is given.
        Preconditions.checkNotNull(streamId, "stream ID must not be null");
        this.streamId = streamId;
        this.episodeId = episodeId;
    }

    public String getStreamId() {
        return streamId;
    }

    @Override
    public Optional<String> getFixedEpisodeId() {
        // Absent when the episode was null.
        return Optional.fromNullable(episodeId);
    }
}
