/*
 * Enumerates every resource set of one size, the smaller of the problem's maximum and the number
 * of skilled resources, as search states at the interval start in a priority queue. Each getNext
 * polls the best state and, when DefaultStateTransition yields a successor, pushes it back, so
 * states keep expanding until transitions run out. The queue and transition are unguarded mutable
 * state, so one thread must drive the fringe.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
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

    /**
     * Requires a non-empty queue: poll yields null otherwise, and that null is handed on to
     * getNextState.
     */
    @Override
    public SearchState<AssignmentCandidate> getNext() {
        SearchState<AssignmentCandidate> state = queue.poll();
        // The successor joins the remaining states under SearchStateComparator before the polled
        // state is returned, so it can come out on the very next call.
        Optional<SearchState<AssignmentCandidate>> nextState = stateTransition.getNextState(state);
        if (nextState.isPresent()) {
            queue.add(nextState.get());
        }
        return state;
    }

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
        // Sorting fixes the order in which CombinationGenerator yields sets; a maximum of 3 with 5
        // resources gives all 10 three-resource sets, and smaller sets are never generated.
        List<AssignmentResource> sortedResources = RmSortableUtils.sort(resources);
        CombinationGenerator<AssignmentResource> combinator = new CombinationGenerator<AssignmentResource>(sortedResources,
                Math.min(problem.getMaxResources(), resources.size()));
        ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demand = problem.getDemand();
        // The size is only an initial capacity; the queue grows past it as sets are added.
        PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(resources.size(),
                new SearchStateComparator());
        while (combinator.hasMore()) {
            Set<AssignmentResource> combination = Sets.newHashSet(combinator.nextCombinationAsList());
            AssignmentSearchState state = AssignmentSearchState.create(combination, problem.getTimeInterval().getStart(), demand);
            queue.add(state);
        }
        return queue;
    }
}
