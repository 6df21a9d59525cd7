/*
 * Collects the up-front statistics of a scheduling problem: the total resource demand summed over
 * all processing items, and an index from each resource type to the work resources that offer it.
 * createInstance is the entry point. It runs these two independent calculations and wraps their
 * results in an instance whose getters return the stored objects as they are. The demand map stays
 * mutable, so changes made through getWorkPackage are seen by every holder of this instance.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;
import java.util.Set;

public class RoadmapProblemStatistics implements IRoadmapProblemStatistics {
 
    private final MutablePositivePrimitivesMap<IResourceType> workPackage;

    private final IResourceSupplyStatistics resourceSupplyStatistics;

    public RoadmapProblemStatistics(MutablePositivePrimitivesMap<IResourceType> workPackage,
            IResourceSupplyStatistics resourceSupplyStatistics) {
        this.workPackage = workPackage;
        this.resourceSupplyStatistics = resourceSupplyStatistics;
    }

    @Override
    public MutablePositivePrimitivesMap<IResourceType> getWorkPackage() {
        return workPackage;
    }

    @Override
    public IResourceSupplyStatistics getResourceSupplyStatistics() {
        return resourceSupplyStatistics;
    }

    /**
     * Empty item or group sets are accepted and give an empty demand map and an empty type index.
     */
    public static IRoadmapProblemStatistics createInstance(Set<IProcessingItem> processingItems,
            Set<IResourceGroup> resourceGroups) {
        MutablePositivePrimitivesMap<IResourceType> overallMap = calculateResourceDemands(processingItems);
        IResourceSupplyStatistics supplyStatistics = calculateSupplyStatistics(resourceGroups);
        IRoadmapProblemStatistics stats = new RoadmapProblemStatistics(overallMap, supplyStatistics);
        return stats;
    }

    private static IResourceSupplyStatistics calculateSupplyStatistics(Set<IResourceGroup> resourceGroups) {
        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getResourceTypeToResourcesMap(resourceGroups);
        IResourceSupplyStatistics stats = new ResourceSupplyStatistics(typeToResourcesMap);
        return stats;
    }

    /**
     * A resource that offers several types is passed to RmUtils.addToKeyedSets once per type, so
     * it can appear under more than one key; a resource listed in two groups is visited twice.
     */
    private static Map<IResourceType, Set<IWorkResource>> getResourceTypeToResourcesMap(
            Set<IResourceGroup> resourceGroups) {

        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = Maps.newHashMap();
        for (IResourceGroup group : resourceGroups) {
            Set<IWorkResource> resources = group.getResources();
            for (IWorkResource resource : resources) {
                Set<IResourceType> availableTypes = resource.getResourceTypes();
                for (IResourceType type : availableTypes) {
                    RmUtils.addToKeyedSets(typeToResourcesMap, type, resource);
                }
            }
        }
        return typeToResourcesMap;
    }

    /**
     * Adds each item's positive per-type amounts into one running map, e.g. items needing {dev: 3}
     * and {dev: 2, test: 1} give {dev: 5, test: 1}.
     */
    private static MutablePositivePrimitivesMap<IResourceType> calculateResourceDemands(
            Set<IProcessingItem> processingItems) {
        MutablePositivePrimitivesMap<IResourceType> sumMap = RmCollectionUtils.newMutablePositiveMap();
        for (IProcessingItem unstructuredItem : processingItems) {
            IAggregatedWorkPackage aggregatedWorkDemand = unstructuredItem.getWorkDemand();
            PositivePrimitivesMap<IResourceType> amounts = aggregatedWorkDemand.getPositiveTypeAmounts();
            sumMap.add(amounts);
        }
        return sumMap;
    }
}
