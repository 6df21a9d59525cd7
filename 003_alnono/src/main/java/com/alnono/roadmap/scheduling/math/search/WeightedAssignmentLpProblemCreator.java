/*
 * Builds the weighted LP problem for a candidate. It feeds the candidate's availabilities, demands
 * and contributing types to LpUtils and, on success, attaches the candidate's resource costs as
 * the weights.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.math.lp.LpUtils;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.util.LogUtil;

import javax.annotation.concurrent.Immutable;

@Immutable
class WeightedAssignmentLpProblemCreator {

	private static final Log LOGGER = Log.with(WeightedAssignmentLpProblemCreator.class);

	/**
	 * Throws NullPointerException for a null candidate.
	 */
	Optional<ImmutableWeightedAssignmentLpProblem> tryCreate(AssignmentCandidate candidate) {
		Preconditions.checkNotNull(candidate, "candidate must not be null");

		LogUtil.debug(LOGGER, "create instance for candidate: %s", candidate);

		Optional<UnweightedAssignmentLpProblem> unweightedProblem = LpUtils.createUnweightedAssignmentProblem(
				candidate.getAggregatedAvailabilities(), candidate.getDemands(), candidate.getResourceToContributingTypes());

		// Passes on the absent result unchanged; the reason is only logged in LpUtils.
		if (!unweightedProblem.isPresent()) {
			return Optional.absent();
		}

		ImmutableWeightedAssignmentLpProblem instance = new ImmutableWeightedAssignmentLpProblem(
				unweightedProblem.get(),
				candidate.getResourceCosts());

		LogUtil.debug(LOGGER, "created instance: %s", instance);

		return Optional.of(instance);
	}

}
