/*
 * Turns one search candidate into an assignment solution in three steps. It builds a weighted LP
 * problem from the candidate, solves it with the LP solver, and converts the LP solution into an
 * AssignmentCandidateSolutionImpl. It returns null as soon as the problem cannot be built or has
 * no solution, so the later steps run only on success.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.math.lp.ApacheLpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.LpSolution;
import com.alnono.util.LogUtil;
import com.alnono.util.search.InterruptableFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
class SearchCandidateTransformation implements InterruptableFunction<AssignmentCandidate, AssignmentCandidateSolution> {

	private static final Log LOGGER = Log.with(SearchCandidateTransformation.class);
	private final LpAssignmentSolver lpSolver;
	private final WeightedAssignmentLpProblemCreator lpProblemCreator;
	private final AssignmentSolutionCreator solutionCreator;

	/**
	 * Uses the Apache-based LP solver bound to the cancellation state, plus default problem and
	 * solution creators.
	 */
	SearchCandidateTransformation(CancellationState cancellationState) {
		this(new ApacheLpAssignmentSolver(cancellationState), 
				new WeightedAssignmentLpProblemCreator(), new AssignmentSolutionCreator());
	}

	/**
	 * Lets callers supply each of the three steps.
	 */
	SearchCandidateTransformation(LpAssignmentSolver lpSolver, WeightedAssignmentLpProblemCreator lpProblemCreator,
			AssignmentSolutionCreator solutionCreator) {
		this.lpSolver = lpSolver;
		this.lpProblemCreator = lpProblemCreator;
		this.solutionCreator = solutionCreator;
	}

	/**
	 * Returns null rather than an absent Optional because the InterruptableFunction contract
	 * returns the plain solution type.
	 */
	@Override
	public AssignmentCandidateSolution apply(AssignmentCandidate input) throws InterruptedException {
		LogUtil.debug(LOGGER, "create solution for: %s", input);

		// Absent when LpUtils finds the demand larger than the availability or a demanded type
		// uncovered.
		Optional<ImmutableWeightedAssignmentLpProblem> lpProblem = lpProblemCreator.tryCreate(input);
		if (!lpProblem.isPresent()) {
			LogUtil.debug(LOGGER, "no valid LP created");
			return null;
		}

		// The only step here declared to throw InterruptedException.
		Optional<LpSolution> solution = lpSolver.trySolve(lpProblem.get());
		if (!solution.isPresent()) {
			LogUtil.debug(LOGGER, "LP has not solution");
			return null;
		}

		// The candidate is passed along so that the solution records which candidate it came from.
		AssignmentCandidateSolutionImpl assignmentSolution = solutionCreator.createInstance(solution.get(), input);
		LogUtil.debug(LOGGER, "created solution: %s", assignmentSolution);

		return assignmentSolution;
	}

}
