/*
 * Turns an assignment candidate into a weighted linear assignment problem in two steps. LpUtils
 * first builds the unweighted problem from the candidate's availabilities, demands and
 * contributing types, and the candidate's resource costs are then attached as weights. Holds no
 * state besides its logger.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.math.lp.LpUtils;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.util.LogUtil;

import javax.annotation.concurrent.Immutable;

/**
 * Creates per-{@link AssignmentCandidate} instances of
 * {@link ImmutableWeightedAssignmentLpProblem}s.
 */
@Immutable
class WeightedAssignmentLpProblemCreator {
    private static final Log LOGGER = Log
            .with(WeightedAssignmentLpProblemCreator.class);

    Optional<ImmutableWeightedAssignmentLpProblem> tryCreate(
            AssignmentCandidate candidate) {
        // A null candidate fails at once with a NullPointerException instead of deep inside
        // LpUtils.
        Preconditions.checkNotNull(candidate, "candidate must not be null");
        LogUtil.debug(LOGGER, "create instance for candidate: %s", candidate);
        Optional<UnweightedAssignmentLpProblem> unweightedProblem = LpUtils
                .createUnweightedAssignmentProblem(
                        candidate.getAggregatedAvailabilities(),
                        candidate.getDemands(),
                        candidate.getResourceToContributingTypes());
        // Absent when availability falls short of demand or a demanded type has no provider, so
        // the caller gets no problem for that candidate.
        if (!unweightedProblem.isPresent()) {
            return Optional.absent();
        }

        ImmutableWeightedAssignmentLpProblem instance = new ImmutableWeightedAssignmentLpProblem(
                unweightedProblem.get(), candidate.getResourceCosts());
        LogUtil.debug(LOGGER, "created instance: %s", instance);
        return Optional.<ImmutableWeightedAssignmentLpProblem>of(instance);
    }

}
