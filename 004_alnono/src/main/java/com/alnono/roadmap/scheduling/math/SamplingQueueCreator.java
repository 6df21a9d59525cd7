/*
 * Builds the starting priority queue for the assignment search by sampling resource combinations,
 * with one sampling attempt per requested test assignment. Attempt i of n uses a greedy
 * probability of i/n. For each stage task, resources are then drawn one at a time from the skilled
 * pool, either by greedy type coverage or by availability at the interval start. Each stage task's
 * pool excludes resources already picked for that task and resources that share no demanded type.
 * Identical results collapse in a set, so the queue can hold fewer than n states.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.StageTaskProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.LogUtil;
import com.alnono.util.collection.MutablePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.search.SearchState;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

class SamplingQueueCreator
{
    private static final Log LOGGER = Log.with(JitFringe.class);

    /**
     * The fixed seed makes the greedy-or-availability choices repeat for a fresh instance. The
     * generator lives in the instance, so a second call on the same instance continues the
     * sequence instead of restarting it.
     */
    private final Random random = new Random(7589375829L);

    private final GreedyTypeSampling greedyTypeSampling;

    private final AvailabilityBasedSampling availabilityBasedSampling;

    SamplingQueueCreator()
    {
        this.greedyTypeSampling = new GreedyTypeSampling();
        this.availabilityBasedSampling = new AvailabilityBasedSampling();
    }

    /**
     * A zero or negative maxTestAssignments gives an empty queue that has no comparator. Otherwise
     * there is one AssignmentSearchState per distinct combination, each created at the interval
     * start and ordered by SearchStateComparator.
     */
    PriorityQueue<SearchState<AssignmentCandidate>> createPriorityQueue(BoundAssignmentProblem problem, int maxTestAssignments)
            throws InterruptedException
    {
        if (maxTestAssignments <= 0)
        {
            LogUtil.debug(LOGGER, "no solutions requested");
            return new PriorityQueue<>();
        }

        // PriorityQueue needs an initial capacity of at least one, which the check above
        // guarantees.
        PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<>(maxTestAssignments,
                new SearchStateComparator());

        for (List<Set<AssignmentResource>> combination : generateCombinations(problem, maxTestAssignments))
        {
            AssignmentSearchState state = AssignmentSearchState.create(combination, problem,
                    problem.getTimeInterval().getStart());
            queue.add(state);
        }
        return queue;
    }

    /**
     * Each generated element is a list holding one resource set per stage task, in the order of
     * getStageTaskProblems. A resource may appear in the sets of several stage tasks, because each
     * task is filled independently. A list equal to an earlier one is dropped by the HashSet.
     */
    private Set<List<Set<AssignmentResource>>> generateCombinations(BoundAssignmentProblem problem, int maxTestAssignments)
    {
        Set<List<Set<AssignmentResource>>> generatedSets = Sets.newHashSet();
        // Availabilities are read once at the start slot and reused for every attempt and pick.
        // Choosing a resource does not lower its entry.
        PrimitivesMap<AssignmentResource> availabilities = getAvailabilities(problem.getAllSkilledResources(),
                problem.getTimeInterval().getStart());

        for (int i = 1; i <= maxTestAssignments; i++)
        {

            // Example: with maxTestAssignments 4 the probabilities are 0.25, 0.5, 0.75 and 1.0.
            // The last attempt therefore always samples greedily, while earlier attempts mix in
            // availability-based picks.
            float greedyProbability = (float) i / (float) maxTestAssignments;

            List<Set<AssignmentResource>> combinations = Lists
                    .newArrayListWithCapacity(problem.getStageTaskProblems().size());

            for (StageTaskProblem stageTaskProblem : problem.getStageTaskProblems())
            {
                Set<AssignmentResource> combination = Sets.newHashSetWithExpectedSize(stageTaskProblem.getMaxResources());

                // Picking stops at getMaxResources or when a sampler returns nothing. A stage task
                // with a maximum of zero gets an empty set.
                while (combination.size() < stageTaskProblem.getMaxResources())
                {

                    // The pool is rebuilt from the sorted list for every pick, so the samplers
                    // always see the sorted order minus the resources already chosen.
                    List<AssignmentResource> pool = Lists
                            .newArrayList(problem.getAllSkilledResourcesSorted());
                    pool.removeAll(combination);
                    // A resource stays in the pool only if at least one of its types is a key of
                    // the stage task's demand.
                    for (Iterator<AssignmentResource> it = pool.iterator(); it.hasNext();)
                    {
                        if (Collections.disjoint(it.next().getTypes(), stageTaskProblem.getDemand().keySet()))
                        {
                            it.remove();
                        }
                    }

                    Optional<AssignmentResource> sample = getNextSample(pool, availabilities, greedyProbability,
                            combination, stageTaskProblem);

                    // An absent sample ends this stage task early, leaving its set smaller than
                    // the maximum.
                    if (!sample.isPresent())
                    {
                        break;
                    } else
                    {
                        combination.add(sample.get());
                    }
                }
                combinations.add(combination);
            }

            generatedSets.add(combinations);
        }
        return generatedSets;
    }

    /**
     * Maps each resource to its unassigned work in the slot at timeIndex.
     */
    private PrimitivesMap<AssignmentResource> getAvailabilities(Collection<AssignmentResource> resources, int timeIndex)
    {
        MutablePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMutableMap();
        for (AssignmentResource assignmentResource : resources)
        {
            availabilities.put(assignmentResource, assignmentResource.getUnassignedWorkInWorkSlot(timeIndex));
        }
        return availabilities;
    }

    private Optional<AssignmentResource> getNextSample(List<AssignmentResource> pool,
            PrimitivesMap<AssignmentResource> availabilities, float greedyProbability,
            Set<AssignmentResource> combination, StageTaskProblem stageTaskProblem)
    {
        // nextDouble lies in [0, 1), so a probability of 1.0 always takes the greedy branch and
        // 0.25 takes it about a quarter of the time.
        if (greedyProbability > random.nextDouble())
        {
            Set<IResourceType> needed = getNeededTypes(combination, stageTaskProblem);
            return greedyTypeSampling.sample(pool, needed);
        } else
        {
            return availabilityBasedSampling.sample(pool, availabilities);
        }
    }

    /**
     * Returns the demanded types that no chosen resource covers yet. Example: demand {A, B} with
     * one chosen resource of types {A, C} leaves {B}. Once every type is covered the result is
     * empty.
     */
    private Set<IResourceType> getNeededTypes(Set<AssignmentResource> combination, StageTaskProblem stageTaskProblem)
    {
        Set<IResourceType> needed = Sets.newHashSet(stageTaskProblem.getDemand().keySet());
        for (AssignmentResource resource : combination)
        {
            needed.removeAll(resource.getTypes());
        }
        return needed;
    }
}
