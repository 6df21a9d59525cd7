/*
 * Serves as a search fringe that keeps one search state per resource combination in a priority
 * queue ordered by SearchStateComparator. createInstance enumerates all combinations of one fixed
 * size and starts each one at the start of the time interval. Each call to getNext removes the
 * best state and pushes that state's successor from DefaultStateTransition, so each combination
 * advances step by step instead of having all its states generated upfront.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.search.SearchState;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.uncommons.maths.combinatorics.CombinationGenerator;

/**
 * Enumerate solutions on the fly.
 * 
 */
@NotThreadSafe
class LevelWiseExhaustingFringe implements AssignmentFringe {

	private static final Log LOGGER = Log.with(LevelWiseExhaustingFringe.class);

	private final DefaultStateTransition stateTransition;

	private final PriorityQueue<SearchState<AssignmentCandidate>> queue;

	LevelWiseExhaustingFringe(final PriorityQueue<SearchState<AssignmentCandidate>> queue,
			final DefaultStateTransition stateTransition) {
		this.queue = queue;
		this.stateTransition = stateTransition;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public SearchState<AssignmentCandidate> getNext() throws InterruptedException {
		// Callers must check isEmpty first: on an empty queue, poll returns null and that null is
		// handed to getNextState.
		final SearchState<AssignmentCandidate> state = queue.poll();
		final Optional<SearchState<AssignmentCandidate>> nextState = this.stateTransition.getNextState(state);
		// The successor takes the polled state's place, so the queue only shrinks when a state has
		// no successor.
		if (nextState.isPresent()) {
			queue.add(nextState.get());
		}
		// Returns the polled state, not its successor.
		return state;
	}

	static LevelWiseExhaustingFringe createInstance(final BoundAssignmentProblem problem) throws InterruptedException {
		LogUtil.debug(LOGGER, "create instance for problem: %s", problem);

		final PriorityQueue<SearchState<AssignmentCandidate>> queue = initializeQueue(problem);
		final DefaultStateTransition transition = DefaultStateTransition.createInstance(problem);

		final LevelWiseExhaustingFringe instance = new LevelWiseExhaustingFringe(queue, transition);

		LogUtil.debug(LOGGER, "created instance: %s", instance);

		return instance;
	}

	private static PriorityQueue<SearchState<AssignmentCandidate>> initializeQueue(final BoundAssignmentProblem problem)
			throws InterruptedException {

		final Set<AssignmentResource> resources = problem.getSkilledResources();
		// Sorting fixes the order in which combinations are generated.
		final List<AssignmentResource> sortedResources = RmSortableUtils.sort(resources);
		// Combinations have exactly min(maxResources, resource count) members, and no smaller ones
		// are produced; for example, 5 resources with a maximum of 3 give C(5,3) = 10 starting
		// states.
		final CombinationGenerator<AssignmentResource> combinator = new CombinationGenerator<AssignmentResource>(
				sortedResources, Math.min(problem.getMaxResources(), resources.size()));
		final PositivePrimitivesMap<IResourceType> demand = problem.getDemand();

		final PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(
				Math.max(1, resources.size()), new SearchStateComparator());

		while (combinator.hasMore()) {
			final Set<AssignmentResource> combination = Sets.newHashSet(combinator.nextCombinationAsList());
			final AssignmentSearchState state = AssignmentSearchState.create(combination, problem.getTimeInterval()
					.getStart(), demand, problem.isSyncStart());
			queue.add(state);
		}

		return queue;
	}

}
