/*
 * Builds summary statistics for a scheduling problem from its processing items and resource
 * groups. createInstance sums each item's work demand per resource type into one demand map.
 * Separately, it indexes every work resource of every group under each resource type that resource
 * offers, and wraps that index in ResourceSupplyStatistics. The instance itself only stores and
 * returns the two results as they were passed in.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

public class RoadmapProblemStatistics implements IRoadmapProblemStatistics {

	private final Map<IResourceType, Double> workPackage;
	private final IResourceSupplyStatistics resourceSupplyStatistics;

	public RoadmapProblemStatistics(final Map<IResourceType, Double> workPackage,
			final IResourceSupplyStatistics resourceSupplyStatistics) {
		this.workPackage = workPackage;
		this.resourceSupplyStatistics = resourceSupplyStatistics;
	}

	@Override
	public Map<IResourceType, Double> getWorkPackage() {
		return workPackage;
	}

	@Override
	public IResourceSupplyStatistics getResourceSupplyStatistics() {
		return resourceSupplyStatistics;
	}

	public static IRoadmapProblemStatistics createInstance(final Set<IProcessingItem> processingItems,
			final Set<IResourceGroup> resourceGroups) {

		final Map<IResourceType, Double> overallMap = calculateResourceDemands(processingItems);
		final IResourceSupplyStatistics supplyStatistics = calculateSupplyStatistics(resourceGroups);

		final IRoadmapProblemStatistics stats = new RoadmapProblemStatistics(overallMap, supplyStatistics);
		return stats;
	}

	private static IResourceSupplyStatistics calculateSupplyStatistics(final Set<IResourceGroup> resourceGroups) {

		final Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getResourceTypeToResourcesMap(resourceGroups);
		final IResourceSupplyStatistics stats = new ResourceSupplyStatistics(typeToResourcesMap);
		return stats;
	}

	private static Map<IResourceType, Set<IWorkResource>> getResourceTypeToResourcesMap(
			final Set<IResourceGroup> resourceGroups) {

		final Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = Maps.newHashMap();

		for (final IResourceGroup group : resourceGroups) {

			final Set<IWorkResource> resources = group.getResources();

			for (final IWorkResource resource : resources) {

				final Set<IResourceType> availableTypes = resource.getResourceTypes();

				for (final IResourceType type : availableTypes) {

					// A resource offering several types is filed under each of them, so one
					// resource may appear in several sets; a group with no resources adds nothing.
					RmUtils.addToKeyedSets(typeToResourcesMap, type, resource);
				}
			}
		}
		return typeToResourcesMap;
	}

	private static Map<IResourceType, Double> calculateResourceDemands(final Set<IProcessingItem> processingItems) {

		Map<IResourceType, Double> sumMap = Maps.newHashMap();

		for (final IProcessingItem unstructuredItem : processingItems) {

			final IAggregatedWorkPackage aggregatedWorkDemand = unstructuredItem.getWorkDemand();
			final IImmutableNonEmptyPosDoubleMap<IResourceType> amounts = aggregatedWorkDemand.getPositiveTypeAmounts();

			// The returned map is reassigned rather than relied on to change sumMap in place.
			// Example: items demanding {A: 2} and {A: 3, B: 1} give {A: 5, B: 1}; an empty item
			// set leaves the map empty.
			sumMap = RmUtils.addDoublesKeywise(sumMap, amounts);
		}

		return sumMap;
	}
}
