package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * The replanning relations of the lowest work item of a row: replanned team, release and stream. The team
 * counts as set when a team relation exists, even one without a team.
 */
class ReplanningRelationsDataBlock {

    private final String teamId;
    private final boolean teamSet;
    private final String releaseId;
    private final String streamId;

    ReplanningRelationsDataBlock(String teamId, boolean teamSet, String releaseId, String streamId) {
        this.teamId = teamId;
        this.teamSet = teamSet;
        this.releaseId = releaseId;
        this.streamId = streamId;
    }

    Optional<String> getTeamId() {
        return Optional.fromNullable(teamId);
    }

    boolean isTeamSet() {
        return teamSet;
    }

    Optional<String> getReleaseId() {
        return Optional.fromNullable(releaseId);
    }

    Optional<String> getStreamId() {
        return Optional.fromNullable(streamId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("teamId", teamId).add("teamSet", teamSet).add("releaseId", releaseId)
                .add("streamId", streamId).toString();
    }
}
