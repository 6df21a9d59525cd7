package com.alnono.roadmap.scheduling.algo.construct.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceSupplyStatistics;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;
import java.util.Set;

/**
 * Derives a cost weight for each mutable resource from its per-type efficiencies and the supply
 * statistics.
 */
public class MutableResourceCostCalculator implements IMutableResourceCostCalculator {

	private static final Log LOGGER = Log.with(MutableResourceCostCalculator.class);

	/**
	 * The weight value for each resource type, i.e., weight 1.0 for every type with only one resource and a
	 * proportionally reduced weight for multiple resources, such as 0.5 for the case of two resources.
	 */
	private static float calculateTypeWeights(IResourceType type, IResourceSupplyStatistics supplyStatistics) {
		// calculate the weight of one resource for this type
		Map<IResourceType, Set<IWorkResource>> resourceTypeToResourcesMap = supplyStatistics
				.getResourceTypeToResourcesMap();
		Set<IWorkResource> resources = resourceTypeToResourcesMap.get(type);
		// A type with no known resources adds nothing to the weight, which also avoids dividing by
		// zero; the warning flags the inconsistency.
		if (resources == null || resources.isEmpty()) {
			LOGGER.warn("found data inconsistency in cost calculation for type: {}", new Object[] { type.getId() });
			return 0.0f;
		}
		return 1.0f / resources.size();
	}

	@Override
	public float calculateWeight(IMutableResource resource, IRoadmapProblemStatistics projectStatistics) {
		// sum of the type weights, each scaled by the resource's efficiency for that type
		final IResourceSupplyStatistics supplyStatistics = projectStatistics.getResourceSupplyStatistics();
		float coefficient = 0.0f;
		// Types are summed in sorted order because float addition depends on order, so the same
		// input always gives the same weight.
		for (IResourceType type : RmSortableUtils.sort(resource.getTypeSupplies().keySet())) {
			float typeWeight = calculateTypeWeights(type, supplyStatistics);
			float resourceEfficiency = resource.getTypeSupplies().get(type);
			// Example: efficiency 0.8 on a type that two resources supply adds 0.8 * 0.5 = 0.4.
			coefficient += (resourceEfficiency * typeWeight);
		}
		return coefficient;
	}

	@Override
	public PositivePrimitivesMap<IMutableResource> getResourceCosts(IRoadmapProblemStatistics projectStatistics,
			Set<IMutableResource> resources) {
		// One entry per resource; an empty set yields an empty map.
		MutablePositivePrimitivesMap<IMutableResource> costs = RmCollectionUtils.newMutablePositiveMap(resources.size());
		for (IMutableResource resource : resources) {
			costs.put(resource, calculateWeight(resource, projectStatistics));
		}

		return costs;
	}

}
