package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceSupplyStatistics;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Map;
import java.util.Set;

/**
 * A basic cost calculator that calculates the cost as weighted sum of it's supplies of the according resource types.
 * The weight for a resource type is the reciprocal of the number of resources having this resource type.
 */
public class MutableResourceCostCalculator implements IMutableResourceCostCalculator {

    @Override
    public Map<IMutableResource, Double> getResourceCosts(IRoadmapProblemStatistics projectStatistics,
            Set<IMutableResource> resources) {
        Map<IMutableResource, Double> resourceWeights = Maps.newHashMap();

        IResourceSupplyStatistics supplyStatistics = projectStatistics.getResourceSupplyStatistics();
        final Map<IResourceType, Double> typeWeights = calculateTypeWeights(supplyStatistics);

        for (IMutableResource resource : resources) {
            double coefficient = 0.0d;
            for (Map.Entry<IResourceType, Double> supplyEntry : resource.getTypeSupplies().entrySet()) {
                IResourceType type = supplyEntry.getKey();
                // Types missing from the statistics contribute nothing. A resource with no
                // matching type costs 0.
                if (!typeWeights.containsKey(type)) {
                    continue;
                }
                double typeWeight = typeWeights.get(type);
                // The supply is multiplied by the double weight, so the full double precision of
                // the supply is kept.
                double factor = supplyEntry.getValue().doubleValue();
                // Example: supply x = 2 where two resources have x (weight 0.5), and y = 1 where
                // four resources have y (weight 0.25), gives 2 * 0.5 + 1 * 0.25 = 1.25.
                coefficient += (factor * typeWeight);
            }

            resourceWeights.put(resource, coefficient);
        }

        return resourceWeights;
    }

    private static Map<IResourceType, Double> calculateTypeWeights(IResourceSupplyStatistics supplyStatistics) {
        Map<IResourceType, Set<IWorkResource>> resourceTypeToResourcesMap = supplyStatistics
                .getResourceTypeToResourcesMap();
        Map<IResourceType, Double> weightMap = Maps.newHashMapWithExpectedSize(resourceTypeToResourcesMap.size());
        for (Map.Entry<IResourceType, Set<IWorkResource>> supplyEntry : resourceTypeToResourcesMap.entrySet()) {
            // The weight is the reciprocal of how many resources have the type. An empty set gives
            // 1.0 / 0, which is positive infinity in double arithmetic, not an exception.
            weightMap.put(supplyEntry.getKey(), 1.0d / supplyEntry.getValue().size());
        }
        return weightMap;
    }

}
