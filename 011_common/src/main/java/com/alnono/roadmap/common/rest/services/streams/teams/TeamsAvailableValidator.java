package com.alnono.roadmap.common.rest.services.streams.teams;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;

import java.util.Collection;
import java.util.List;

/**
 * Checks that every team of a stream assignment exists.
 */
public class TeamsAvailableValidator {

    private final PortfolioTeamPersistence teamPersistence;

    public TeamsAvailableValidator(PortfolioTeamPersistence teamPersistence) {
        this.teamPersistence = teamPersistence;
    }

    /**
     * Returns the error message key when a team does not exist, or absent when all do.
     */
    public Optional<String> tryGetErrorResponse(Collection<String> teamIds) throws Exception {
        return tryGetErrorResponse(StreamTeamAssignmentRequest.createNullSafe(teamIds));
    }

    public Optional<String> tryGetErrorResponse(StreamTeamAssignmentRequest request) throws Exception {
        List<String> teamIds = Lists.newArrayList(request.getTeamIds());
        if (teamIds.isEmpty()) {
            return Optional.absent();
        }
        if (teamPersistence.existingSubset(teamIds).size() != teamIds.size()) {
            return Optional.of("invalid-team-assignment");
        }
        return Optional.absent();
    }
}
