/*
 * Randomly samples up to levelSolutionsBound resource sets per time index and turns each into
 * search states. Each sample grows a set from resources not yet chosen, drawing either through
 * GreedyTypeSampling with the demanded types no chosen resource has, or through
 * AvailabilityBasedSampling with the availabilities at the index, the greedy chance rising across
 * samples. For each distinct set it queues a single-slot state and, when one exists, a multi-slot
 * state reaching back toward the interval start. The fixed Random seed makes a fresh instance draw
 * the same samples each run.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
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
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demand;
    private final IIntegerInterval solutionInterval;
    /**
     * The generator advances with each draw, so results also depend on how many earlier calls this
     * instance has served.
     */
    private final Random random = new Random(32324);
    private final AvailabilityBasedSampling availabilityBasedSampling = new AvailabilityBasedSampling();
    private final GreedyTypeSampling greedyTypeSampling = new GreedyTypeSampling();

    private LevelWiseSampler(int levelSolutionsBound, int maxResources, List<AssignmentResource> resources,
                             ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demand,
                             IIntegerInterval integerInterval) {
        this.levelSolutionsBound = levelSolutionsBound;
        this.maxResources = maxResources;
        this.resources = ImmutableList.copyOf(resources);
        this.demand = demand;
        this.solutionInterval = integerInterval;
    }

    PriorityQueue<SearchState<AssignmentCandidate>> sampleForTimeIndex(int timeIndex) {
        LOGGER.debug("create prority queue for index: {}", timeIndex);
        // A bound of zero or less and an index outside solutionInterval both return an empty
        // queue, which SamplingFringe reports through isEmpty.
        if (levelSolutionsBound <= 0) {
            LOGGER.debug("no solutions requested");
            return new PriorityQueue<SearchState<AssignmentCandidate>>();
        }
        if (!solutionInterval.contains(timeIndex)) {
            LOGGER.debug("requested time index not in solution interval");
            return new PriorityQueue<SearchState<AssignmentCandidate>>();
        }
        // Sets are gathered in a HashSet, so repeated draws collapse and the queue may hold fewer
        // than two states per sample.
        Set<Set<AssignmentResource>> generatedSets = generateCombinations(timeIndex);
        PriorityQueue<SearchState<AssignmentCandidate>> queue = createPriorityQueue(timeIndex, generatedSets);
        LOGGER.debug("created {} assignments", queue.size());
        return queue;
    }

    private PriorityQueue<SearchState<AssignmentCandidate>> createPriorityQueue(int timeIndex,
                                                                                Set<Set<AssignmentResource>> generatedSets) {
        PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>(levelSolutionsBound, new SearchStateComparator());
        for (Set<AssignmentResource> combination : generatedSets) {
            AssignmentSearchState state = AssignmentSearchState.create(combination, timeIndex, demand);
            queue.add(state);
            Optional<SearchState<AssignmentCandidate>> multiSlotAssigment = AssignmentSearchState
                    .createUntilTime(combination, this.solutionInterval.getStart(), timeIndex, demand);
            if (multiSlotAssigment.isPresent()) {
                queue.add(multiSlotAssigment.get());
            }
        }
        return queue;
    }

    private Set<Set<AssignmentResource>> generateCombinations(int timeIndex) {
        Set<Set<AssignmentResource>> generatedSets = Sets.newHashSet();
        Map<AssignmentResource, Double> availabilities = RmMathUtils.getAvailabilities(resources, timeIndex);
        for (int i = 0; i < levelSolutionsBound; i++) {
            // With a bound of 4 the probabilities are 0, 0.25, 0.5 and 0.75, so the first sample
            // never draws greedily and the chance never reaches 1.
            double greedyProbability = (double) i / levelSolutionsBound;
            Set<AssignmentResource> combination = Sets.newHashSet();
            // Growth stops at maxResources members or when a sampler returns absent, so a set can
            // be smaller, even empty, and is still added; the pool is rebuilt each round from the
            // sorted list minus chosen resources.
            while (combination.size() < maxResources) {
                List<AssignmentResource> pool = Lists.newArrayList(resources);
                pool.removeAll(combination);
                Optional<AssignmentResource> sample = getNextSample(pool, availabilities, greedyProbability, combination);
                if (!sample.isPresent()) {
                    break;
                }
                combination.add(sample.get());
            }
            generatedSets.add(combination);
        }
        return generatedSets;
    }

    private Optional<AssignmentResource> getNextSample(List<AssignmentResource> pool,
                                                       Map<AssignmentResource, Double> availabilities, double greedyProbability,
                                                       Set<AssignmentResource> combination) {
        // nextDouble lies in [0, 1), so the greedy branch is taken with probability
        // greedyProbability.
        if (greedyProbability > random.nextDouble()) {
            Set<IResourceType> needed = getNeededTypes(combination);
            return greedyTypeSampling.sample(pool, needed);
        } else {
            return availabilityBasedSampling.sample(pool, availabilities);
        }
    }

    /**
     * Returns the demanded types that no chosen resource covers, e.g. demand {A, B} with one
     * chosen resource of types {A} leaves {B}.
     */
    private Set<IResourceType> getNeededTypes(Set<AssignmentResource> combination) {
        Set<IResourceType> needed = Sets.newHashSet(demand.keySet());
        for (AssignmentResource resource : combination) {
            needed.removeAll(resource.getTypes());
        }
        return needed;
    }

    /**
     * Resources are sorted before sampling so that, with the fixed seed, the same problem yields
     * the same draws.
     */
    static LevelWiseSampler createForProblem(BoundAssignmentProblem problem, int levelSolutionsBound) {
        LOGGER.debug("create instance for problem: {}", problem);
        List<AssignmentResource> resourcesList = RmSortableUtils.sort(problem.getSkilledResources());
        LevelWiseSampler instance = new LevelWiseSampler(levelSolutionsBound, problem.getMaxResources(), resourcesList,
                problem.getDemand(), problem.getTimeInterval());
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
