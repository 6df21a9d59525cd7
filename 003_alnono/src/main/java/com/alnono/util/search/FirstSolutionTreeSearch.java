/*
 * Runs a first-match search that takes states from the fringe one at a time and applies the
 * transformer to each state's candidate. It returns the first non-null result, or absent once the
 * fringe is empty.
 */
package com.alnono.util.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.LogUtil;

import javax.annotation.concurrent.Immutable;

@Immutable
public class FirstSolutionTreeSearch<T, S> {

	private static final Log LOGGER = Log.with(FirstSolutionTreeSearch.class);

	public Optional<S> tryFindFirstSolution(Fringe<T> fringe,
			InterruptableFunction<T, S> stateTransformer)
			throws InterruptedException {
		Preconditions.checkNotNull(fringe, "fringe must not be null");
		Preconditions.checkNotNull(stateTransformer,
				"state transformer must not be null");

		LogUtil.debug(LOGGER, "start tree search for fringe: %s", fringe);
		while (!fringe.isEmpty()) {
			SearchState<T> state = fringe.getNext();
			S solution = stateTransformer.apply(state.getCandidate());
			// A null result marks the candidate as no solution, so the loop moves on, and the
			// fringe's order decides which solution is returned.
			if (solution != null) {
				LogUtil.debug(LOGGER, "found solution: %s", solution);
				return Optional.of(solution);
			}
		}

		LogUtil.debug(LOGGER, "no solution found");
		return Optional.absent();
	}

}
