/*
 * Draws a bounded number of resource combinations for one time index and turns them into
 * prioritised search states. Each round fills a combination one resource at a time. Each pick is
 * either a greedy choice of resources covering still-unmet demand types or an
 * availability-weighted choice, and the greedy share rises from round to round. Each distinct
 * combination yields a single-slot state at the time index and, when one can be built, a state
 * spanning from the solution interval's start up to that index. A fixed random seed means a fresh
 * instance draws the same combinations from the same inputs.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.SortableId;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.search.SearchState;

import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class LevelWiseSampler {

	private static final Logger LOGGER = LoggerFactory.getLogger(LevelWiseSampler.class);

	private final int levelSolutionsBound;
	private final int maxResources;
	private final ImmutableList<AssignmentResource> resources;
	private final IImmutableNonEmptyPosDoubleMap<SortableId> demand;
	private final IIntegerInterval solutionInterval;

	/**
	 * Constant seed: the draw sequence depends only on how many draws this instance has already
	 * made.
	 */
	private final Random random = new Random(32324);
	private final AvailabilityBasedSampling availabilityBasedSampling = new AvailabilityBasedSampling();
	private final GreedyTypeSampling greedyTypeSampling = new GreedyTypeSampling();

	private LevelWiseSampler(int levelSolutionsBound, int maxResources, List<AssignmentResource> resources,
			IImmutableNonEmptyPosDoubleMap<SortableId> demand, IIntegerInterval integerInterval) {
		this.levelSolutionsBound = levelSolutionsBound;
		this.maxResources = maxResources;
		this.resources = ImmutableList.copyOf(resources);
		this.demand = demand;
		this.solutionInterval = integerInterval;
	}

	PriorityQueue<SearchState<AssignmentCandidate>> sampleForTimeIndex(int timeIndex) {
		LOGGER.debug("create prority queue for index: {}", timeIndex);

		// Both early exits return an empty queue rather than null.
		if (levelSolutionsBound <= 0) {
			LOGGER.debug("no solutions requested");
			return new PriorityQueue<SearchState<AssignmentCandidate>>();
		}

		if (!solutionInterval.contains(timeIndex)) {
			LOGGER.debug("requested time index not in solution interval");
			return new PriorityQueue<SearchState<AssignmentCandidate>>();
		}

		Set<Set<AssignmentResource>> generatedSets = generateCombinations(timeIndex);
		PriorityQueue<SearchState<AssignmentCandidate>> queue = createPriorityQueue(timeIndex, generatedSets);
		LOGGER.debug("created {} assignments", queue.size());
		return queue;
	}

	private PriorityQueue<SearchState<AssignmentCandidate>> createPriorityQueue(int timeIndex,
			Set<Set<AssignmentResource>> generatedSets) {
		PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(
				levelSolutionsBound, new SearchStateComparator());

		// Each combination adds one or two states, so the queue holds at most twice the number of
		// distinct combinations.
		for (Set<AssignmentResource> combination : generatedSets) {
			AssignmentSearchState state = AssignmentSearchState.create(combination, timeIndex, demand);
			queue.add(state);

			Optional<SearchState<AssignmentCandidate>> multiSlotAssigment = AssignmentSearchState.createUntilTime(
					combination, solutionInterval.getStart(), timeIndex, demand);
			if (multiSlotAssigment.isPresent()) {
				queue.add(multiSlotAssigment.get());
			}
		}
		return queue;
	}

	private Set<Set<AssignmentResource>> generateCombinations(int timeIndex) {
		Set<Set<AssignmentResource>> generatedSets = Sets.newHashSet();
		Map<AssignmentResource, Double> availabilities = RmMathUtils.getAvailabilities(resources, timeIndex);

		// Round i uses greedy probability i/levelSolutionsBound; with a bound of 4 that gives 0,
		// 0.25, 0.5 and 0.75, so the first round is always availability-based and no round is
		// fully greedy.
		for (int i = 0; i < levelSolutionsBound; i++) {
			double greedyProbability = i * 1.0 / levelSolutionsBound;
			Set<AssignmentResource> combination = Sets.newHashSet();
			// Filling stops at maxResources or when the chosen sampler returns nothing, so a
			// combination can be smaller than maxResources or even empty.
			while (combination.size() < maxResources) {
				// The pool is rebuilt on each pass without the resources already chosen, so no
				// resource appears twice in one combination.
				List<AssignmentResource> pool = Lists.newArrayList(resources);
				pool.removeAll(combination);

				Optional<AssignmentResource> sample = getNextSample(pool, availabilities, greedyProbability, combination);

				if (!sample.isPresent()) {
					break;
				}
				combination.add(sample.get());
			}

			// Identical combinations from different rounds collapse in this set, so fewer than
			// levelSolutionsBound sets may come back.
			generatedSets.add(combination);
		}
		return generatedSets;
	}

	private Optional<AssignmentResource> getNextSample(List<AssignmentResource> pool,
			Map<AssignmentResource, Double> availabilities, double greedyProbability,
			Set<AssignmentResource> combination) {
		// nextDouble lies in [0, 1), so a probability of 0 never takes the greedy branch.
		if (greedyProbability > random.nextDouble()) {
			Set<SortableId> needed = getNeededTypes(combination);
			return greedyTypeSampling.sample(pool, needed);
		}

		return availabilityBasedSampling.sample(pool, availabilities);
	}

	private Set<SortableId> getNeededTypes(Set<AssignmentResource> combination) {
		// Example: demand types {A, B, C} and chosen resources with types {A} and {C} leave {B} as
		// still needed.
		Set<SortableId> needed = Sets.newHashSet(demand.keySet());

		for (AssignmentResource resource : combination) {
			needed.removeAll(resource.getTypes());
		}

		return needed;
	}

	static LevelWiseSampler createForProblem(BoundAssignmentProblem problem, int levelSolutionsBound) {
		LOGGER.debug("create instance for problem: {}", problem);
		// Sorting gives the pool a stable order, which together with the fixed seed keeps sampling
		// repeatable.
		List<AssignmentResource> resourcesList = RmSortableUtils.sort(problem.getSkilledResources());

		LevelWiseSampler instance = new LevelWiseSampler(levelSolutionsBound, problem.getMaxResources(),
				resourcesList, problem.getDemand(), problem.getTimeInterval());
		LOGGER.debug("created instance: {}", instance);
		return instance;
	}
}
