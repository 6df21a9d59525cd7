/*
 * Samples resource combinations for a single time index and turns them into a priority queue of
 * search states. generateCombinations makes up to levelSolutionsBound draws, growing each
 * combination one resource at a time with either type-greedy or availability-based sampling, and
 * the chance of choosing greedy rises linearly with the draw number. createPriorityQueue then adds
 * a single-slot state for each distinct combination, plus a multi-slot state when createUntilTime
 * yields one. createForProblem supplies the sorted resources, the demand, the bounds and the
 * interval from a BoundAssignmentProblem.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.MutablePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.search.SearchState;

import java.util.Collection;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Sampling-based creation of search states for a single time index.
 * 
 */
@Immutable
class LevelWiseSampler {

	private static final Log LOGGER = Log.with(LevelWiseSampler.class);

	private final int levelSolutionsBound;

	private final int maxResources;

	private final ImmutableList<AssignmentResource> resources;

	private final PositivePrimitivesMap<IResourceType> demand;

	private final IIntegerInterval solutionInterval;

	private final boolean syncStart;

	/**
	 * The seed is fixed, so a new instance with the same inputs draws the same samples, but the
	 * generator's state carries over between calls on the same instance.
	 */
	private final Random random = new Random(32324);

	private final AvailabilityBasedSampling availabilityBasedSampling = new AvailabilityBasedSampling();

	private final GreedyTypeSampling greedyTypeSampling = new GreedyTypeSampling();

	private LevelWiseSampler(final int levelSolutionsBound, final int maxResources,
			final List<AssignmentResource> resources, final PositivePrimitivesMap<IResourceType> demand,
			final IIntegerInterval integerInterval, final boolean syncStart) {
		this.levelSolutionsBound = levelSolutionsBound;
		this.maxResources = maxResources;
		// The resource order set by createForProblem's sort carries into every sampling pool.
		this.resources = ImmutableList.copyOf(resources);
		this.demand = demand;
		this.solutionInterval = integerInterval;
		this.syncStart = syncStart;
	}

	PriorityQueue<SearchState<AssignmentCandidate>> sampleForTimeIndex(final int timeIndex) throws InterruptedException {
		LogUtil.debug(LOGGER, "create prority queue for index: %s", timeIndex);

		// Returning early here also avoids building a PriorityQueue with capacity 0 in
		// createPriorityQueue, which would throw.
		if (levelSolutionsBound <= 0) {
			LogUtil.debug(LOGGER, "no solutions requested");
			return new PriorityQueue<SearchState<AssignmentCandidate>>();
		}

		if (!solutionInterval.contains(timeIndex)) {
			LogUtil.debug(LOGGER, "requested time index not in solution interval");
			return new PriorityQueue<SearchState<AssignmentCandidate>>();
		}

		final Set<Set<AssignmentResource>> generatedSets = generateCombinations(timeIndex);
		final PriorityQueue<SearchState<AssignmentCandidate>> queue = createPriorityQueue(timeIndex, generatedSets,
				syncStart);

		LogUtil.debug(LOGGER, "created %s assignments", queue.size());
		return queue;
	}

	/**
	 * Create priority queue from generated sets. The elements in the queue do not go beyond timeIndex.
	 * 
	 * @param syncStart syncStart or not
	 * @throws InterruptedException
	 */
	private PriorityQueue<SearchState<AssignmentCandidate>> createPriorityQueue(final int timeIndex,
			final Set<Set<AssignmentResource>> generatedSets, final boolean syncStart) throws InterruptedException {
		final PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(
				levelSolutionsBound, new SearchStateComparator());

		for (final Set<AssignmentResource> combination : generatedSets) {
			// Adds a state that uses only the slot timeIndex, plus, when possible, one that spans
			// from the first free slot at or after the interval start up to timeIndex.
			final AssignmentSearchState state = AssignmentSearchState.create(combination, timeIndex, demand, syncStart);
			queue.add(state);

			final Optional<SearchState<AssignmentCandidate>> multiSlotAssigment = AssignmentSearchState
					.createUntilTime(combination, solutionInterval.getStart(), timeIndex, demand, syncStart);
			if (multiSlotAssigment.isPresent()) {
				queue.add(multiSlotAssigment.get());
			}
		}

		return queue;
	}

	/**
	 * Draw combinations for the given timeIndex. The resulting set contains at most
	 * {@link LevelWiseSampler#levelSolutionsBound} unique sets of resources.
	 * 
	 * @param timeIndex the time index to use for sample drawing
	 * @return the generated sets
	 */
	private Set<Set<AssignmentResource>> generateCombinations(final int timeIndex) {
		// Because this is a set of sets, identical draws collapse into one entry, so fewer than
		// levelSolutionsBound combinations may result.
		final Set<Set<AssignmentResource>> generatedSets = Sets.newHashSet();

		// Availabilities are computed once per time index and reused for every draw.
		final PrimitivesMap<AssignmentResource> availabilities = getAvailabilities(resources, timeIndex);

		for (int i = 0; i < levelSolutionsBound; i++) {
			// With a bound of 4 the probabilities are 0, 0.25, 0.5 and 0.75, so the first draw is
			// always availability-based and no draw is greedy for certain.
			final float greedyProbability = (float) i / levelSolutionsBound;

			final Set<AssignmentResource> combination = Sets.newHashSet();
			// A combination grows until it reaches maxResources or the sampler returns absent, so
			// it can stay empty if the first sample is absent.
			while (combination.size() < maxResources) {
				final List<AssignmentResource> pool = Lists.newArrayList(resources);
				// The pool is rebuilt at every step without the resources already chosen, so no
				// resource appears twice in a combination.
				pool.removeAll(combination);
				final Optional<AssignmentResource> sample = getNextSample(pool, availabilities, greedyProbability,
						combination);
				if (!sample.isPresent()) {
					break;
				}
				combination.add(sample.get());
			}

			generatedSets.add(combination);
		}

		return generatedSets;
	}

	/**
	 * Gets current availabilities of all resources.
	 * 
	 * @param resources the resources to check
	 * @param timeIndex the current time index
	 * @return the current availabilities
	 */
	private PrimitivesMap<AssignmentResource> getAvailabilities(final Collection<AssignmentResource> resources,
			final int timeIndex) {
		final MutablePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMutableMap();
		for (final AssignmentResource assignmentResource : resources) {
			// The raw value is stored, including zero or negative amounts.
			availabilities.put(assignmentResource, assignmentResource.getUnassignedWorkInWorkSlot(timeIndex));
		}
		return availabilities;
	}

	/**
	 * Calculate the next sample that should be added to the combination that is built
	 * 
	 * @return the next sample or absent()
	 */
	private Optional<AssignmentResource> getNextSample(final List<AssignmentResource> pool,
			final PrimitivesMap<AssignmentResource> availabilities, final float greedyProbability,
			final Set<AssignmentResource> combination) {

		// choose between availability-based or type-based sampling
		if (greedyProbability > random.nextDouble()) {
			// Greedy sampling receives the demand types that are still uncovered, while
			// availability sampling receives the availability map.
			final Set<IResourceType> needed = getNeededTypes(combination);
			return greedyTypeSampling.sample(pool, needed);
		} else {
			return availabilityBasedSampling.sample(pool, availabilities);
		}
	}

	/**
	 * Get the demand types that are not yet covered by the given combination
	 */
	private Set<IResourceType> getNeededTypes(final Set<AssignmentResource> combination) {
		// Works on a copy so the demand map is untouched; for example, demand types {A, B} with
		// one chosen resource of type {A} leaves {B}.
		final Set<IResourceType> needed = Sets.newHashSet(this.demand.keySet());

		for (final AssignmentResource resource : combination) {
			needed.removeAll(resource.getTypes());
		}

		return needed;
	}

	static LevelWiseSampler createForProblem(final BoundAssignmentProblem problem, final int levelSolutionsBound) {
		LogUtil.debug(LOGGER, "create instance for problem: %s", problem);

		// Sorting, together with the fixed seed, makes the sampling pools deterministic.
		final List<AssignmentResource> resourcesList = RmSortableUtils.sort(problem.getSkilledResources());

		final LevelWiseSampler instance = new LevelWiseSampler(levelSolutionsBound, problem.getMaxResources(),
				resourcesList, problem.getDemand(), problem.getTimeInterval(), problem.isSyncStart());

		LogUtil.debug(LOGGER, "created instance: %s", instance);

		return instance;
	}
}
