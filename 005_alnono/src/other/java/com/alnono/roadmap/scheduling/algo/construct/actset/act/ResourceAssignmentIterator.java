/*
 * Enumerates candidate resource sets of one fixed size for an assignment. createInstance works out
 * a cost for each resource, orders the resources by that cost, and hands the ordered list to a
 * combination generator. Each combination has min(resource count, limit) members. Each next()
 * turns the generator's next combination into a new set, so callers may change it freely.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmSortableUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.uncommons.maths.combinatorics.CombinationGenerator;

class ResourceAssignmentIterator implements IResourceAssignmentIterator {

    private CombinationGenerator<IMutableResource> combinationGenerator;

    /**
     * The cost map is accepted but not kept; the ordering has already been baked into the
     * generator.
     */
    ResourceAssignmentIterator(
            CombinationGenerator<IMutableResource> combinationGenerators,
            Map<IMutableResource, Double> resourceWeightFactors) {
        super();
        this.combinationGenerator = combinationGenerators;

    }

    @Override
    public boolean hasNext() {
        return this.combinationGenerator.hasMore();
    }

    @Override
    public Set<IMutableResource> next() {
        // Each call returns a fresh HashSet of the next combination, so changing it does not
        // affect the generator.
        return Sets.newHashSet(this.combinationGenerator.nextCombinationAsList());
    }

    @Override
    public void remove() {
        // Combinations cannot be removed; the iterator is read-only.
        throw new UnsupportedOperationException();
    }

    /**
     * Example: with 4 resources and a limit of 2 the generator yields all 6 pairs. With a limit of
     * 10 the size is capped at 4, so exactly one combination, all resources, is produced.
     */
    static ResourceAssignmentIterator createInstance(
            IRoadmapProblemStatistics projectStatistics,
            int resourceLimit,
            Set<IMutableResource> resources) {
        IMutableResourceCostCalculator resourceWeightCalculator =
                new MutableResourceCostCalculator();
        Map<IMutableResource, Double> resourceWeightFactors =
                resourceWeightCalculator.getResourceCosts(projectStatistics,
                        resources);
        List<IMutableResource> orderedResources =
                createOrdering(resourceWeightFactors);
        CombinationGenerator<IMutableResource> generator =
                new CombinationGenerator<IMutableResource>(orderedResources,
                        Math.min(resources.size(), resourceLimit));
        ResourceAssignmentIterator instance =
                new ResourceAssignmentIterator(generator, resourceWeightFactors);
        return instance;

    }

    /**
     * Only resources that appear as keys in the cost map are ordered, so a resource the calculator
     * leaves out never shows up in any combination.
     */
    private static List<IMutableResource> createOrdering(
            Map<IMutableResource, Double> resourceWeightFactors) {
        // first order by id, so that we are independent from arbitrary order
        List<IMutableResource> resourceList =
                Lists.newArrayList(resourceWeightFactors.keySet());
        resourceList = RmSortableUtils.sort(resourceList);

        // 2nd order by weight, ties broken by sort key, so that the result
        // does not depend on the arbitrary followup order of stable sort
        Collections.sort(resourceList, new Comparator<IMutableResource>() {

            @Override
            public int compare(
                    IMutableResource o1,
                    IMutableResource o2) {
                // A resource missing from the cost map would cause a NullPointerException on
                // unboxing here. Every listed resource comes from the map's own key set, so each
                // lookup finds a value.
                double o1SkillWeight = resourceWeightFactors.get(o1);
                double o2SkillWeight = resourceWeightFactors.get(o2);
                int weightCompare =
                        Double.compare(o1SkillWeight, o2SkillWeight);
                // Equal costs fall back to the sort key, making the order fully determined.
                // Example: costs A=2.0, B=1.0 and C=1.0, with B's sort key before C's, give the
                // order B, C, A.
                if (weightCompare == 0) {
                    return o1.getSortKey().compareTo(o2.getSortKey());
                } else {
                    return weightCompare;
                }

            }

        });

        return resourceList;
    }

}
