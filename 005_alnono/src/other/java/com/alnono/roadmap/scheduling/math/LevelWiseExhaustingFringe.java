/*
 * Builds a search fringe that starts with one state per combination of skilled resources and then
 * hands states out in priority order, pushing each polled state's successor back into the same
 * queue. The factory sorts the resources, lets a combination generator enumerate combinations of
 * them, and wraps each as a state at the start of the problem's time interval. A comparator orders
 * the queue, and a transition built for the same problem supplies at most one follow-on state per
 * poll. The queue and transition are shared mutable state, so callers check isEmpty before every
 * getNext.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.SortableId;
import com.alnono.util.search.SearchState;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.uncommons.maths.combinatorics.CombinationGenerator;

@NotThreadSafe
class LevelWiseExhaustingFringe implements AssignmentFringe {

	private static final Logger LOGGER = LoggerFactory.getLogger(LevelWiseExhaustingFringe.class);

	private final DefaultStateTransition stateTransition;
	private final PriorityQueue<SearchState<AssignmentCandidate>> queue;

	LevelWiseExhaustingFringe(PriorityQueue<SearchState<AssignmentCandidate>> queue,
			DefaultStateTransition stateTransition) {
		this.queue = queue;
		this.stateTransition = stateTransition;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public SearchState<AssignmentCandidate> getNext() {
		// Callers must check isEmpty first; the head is the best state under the comparator the
		// queue was built with.
		SearchState<AssignmentCandidate> state = queue.poll();
		// Refilling from the polled state keeps the fringe stocked as long as the transition keeps
		// producing successors, so each combination is advanced one step per poll.
		Optional<SearchState<AssignmentCandidate>> nextState = stateTransition.getNextState(state);
		if (nextState.isPresent()) {
			queue.add(nextState.get());
		}
		return state;
	}

	/*
	 * FACTORY
	 */

	static LevelWiseExhaustingFringe createInstance(BoundAssignmentProblem problem) {
		LOGGER.debug("create instance for problem: {}", problem);
		PriorityQueue<SearchState<AssignmentCandidate>> queue = initializeQueue(problem);
		DefaultStateTransition transition = DefaultStateTransition.createInstance(problem);

		LevelWiseExhaustingFringe instance = new LevelWiseExhaustingFringe(queue, transition);
		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

	private static PriorityQueue<SearchState<AssignmentCandidate>> initializeQueue(BoundAssignmentProblem problem) {
		Set<AssignmentResource> resources = problem.getSkilledResources();
		// Sorting fixes the input order of the generator, so the same resources always yield
		// combinations in the same order.
		List<AssignmentResource> sortedResources = RmSortableUtils.sort(resources);

		// combinations of at most maxResources resources
		CombinationGenerator<AssignmentResource> combinator = new CombinationGenerator<AssignmentResource>(
				sortedResources, Math.min(problem.getMaxResources(), resources.size()));

		IImmutableNonEmptyPosDoubleMap<SortableId> demand = problem.getDemand();

		// The capacity is only a starting size; the queue grows as combinations are added.
		PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(
				resources.size(), new SearchStateComparator());
		while (combinator.hasMore()) {
			Set<AssignmentResource> combination = Sets.newHashSet(combinator.nextCombinationAsList());
			AssignmentSearchState state = AssignmentSearchState.create(combination,
					problem.getTimeInterval().getStart(), demand);
			queue.add(state);
		}
		return queue;
	}

}
