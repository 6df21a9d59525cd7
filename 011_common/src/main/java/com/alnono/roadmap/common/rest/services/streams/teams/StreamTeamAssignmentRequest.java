package com.alnono.roadmap.common.rest.services.streams.teams;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

/**
 * The teams that are to work on a stream (replacing the ones before).
 */
public class StreamTeamAssignmentRequest {

    private final Set<String> teamIds;

    private StreamTeamAssignmentRequest(Set<String> teamIds) {
        this.teamIds = teamIds;
    }

    public Set<String> getTeamIds() {
        return teamIds;
    }

    /**
     * No team ids given means no teams.
     */
    public static StreamTeamAssignmentRequest createNullSafe(Collection<String> teamIds) {
        return new StreamTeamAssignmentRequest(teamIds == null ? ImmutableSet.<String> of() : ImmutableSet.copyOf(teamIds));
    }

    @Override
    public String toString() {
        return "StreamTeamAssignmentRequest{teamIds=" + teamIds + '}';
    }
}
