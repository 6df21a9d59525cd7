/*
 * Enumerates candidate resource sets for an assignment as fixed-size combinations drawn from a
 * cost-ordered resource list. createInstance computes each resource's cost, sorts the resources by
 * that cost with the sort key as tie-breaker, and wraps a CombinationGenerator over the sorted
 * list. hasNext and next then step through the generator, turning each combination into a new set.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.uncommons.maths.combinatorics.CombinationGenerator;

class ResourceAssignmentIterator implements IResourceAssignmentIterator
{
    /**
     * The generator's internal position advances on each call to next, so an instance can be
     * walked through only once.
     */
    private CombinationGenerator<IMutableResource> combinationGenerator;

    ResourceAssignmentIterator(CombinationGenerator<IMutableResource> combinationGenerators)
    {
        combinationGenerator = combinationGenerators;
    }

    @Override
    public boolean hasNext()
    {
        return combinationGenerator.hasMore();
    }

    @Override
    public Set<IMutableResource> next()
    {
        // Each call returns a fresh HashSet, so callers may modify it without touching the
        // generator.
        return Sets.newHashSet(combinationGenerator.nextCombinationAsList());
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    static ResourceAssignmentIterator createInstance(IRoadmapProblemStatistics projectStatistics, int resourceLimit,
                                                                Set<IMutableResource> resources)
    {
        IMutableResourceCostCalculator resourceWeightCalculator = new MutableResourceCostCalculator();
        
        PositivePrimitivesMap<IMutableResource> resourceWeightFactors = resourceWeightCalculator.getResourceCosts(projectStatistics, resources);
        List<IMutableResource> orderedResources = createOrdering(resourceWeightFactors);
        
        // The combination size is capped by the resource count; e.g. 5 resources with limit 3
        // yield combinations of 3 out of 5, ten in all, while limit 8 gives size 5 and a single
        // combination.
        CombinationGenerator<IMutableResource> generator = new CombinationGenerator<IMutableResource>(orderedResources, Math.min(resources.size(), resourceLimit));

        ResourceAssignmentIterator instance = new ResourceAssignmentIterator(generator);
        return instance;
    }

    private static List<IMutableResource> createOrdering(final PositivePrimitivesMap<IMutableResource> resourceWeightFactors)
    {
        // The list is built from the cost map's keys, so only resources that received a cost take
        // part in the ordering.
        List<IMutableResource> resourceList = Lists.newArrayList(resourceWeightFactors.keySet());
        // Sorting by sort key first gives a fixed starting order; Collections.sort is stable, so
        // the weight sort that follows keeps it for any ties.
        resourceList = RmSortableUtils.sort(resourceList);
        Collections.sort(resourceList, new Comparator<IMutableResource>()
        {
            @Override
            public int compare(IMutableResource o1, IMutableResource o2)
            {
                float o1SkillWeight =  resourceWeightFactors.get(o1);
                float o2SkillWeight =  resourceWeightFactors.get(o2);

                // Weights are widened to double for the comparison, giving ascending order of
                // cost.
                int weightCompare = Double.compare(o1SkillWeight, o2SkillWeight);
                if (weightCompare == 0)
                {
                    // Equal weights fall back to the sort key, making the order deterministic.
                    return o1.getSortKey().compareTo(o2.getSortKey());
                }
                else
                {
                    return weightCompare;
                }
            }
        });
        return resourceList;
    }
}
