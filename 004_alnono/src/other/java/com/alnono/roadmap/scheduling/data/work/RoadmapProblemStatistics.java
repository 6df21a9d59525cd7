/*
 * Aggregates the overall picture of a problem: the summed work demand per resource type over all
 * processing items, and a supply view mapping each resource type to the work resources of the
 * given groups that provide it. createInstance computes both parts; the constructor just stores
 * what it gets.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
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

    /**
     * Both arguments are stored as given, not copied, so getWorkPackage hands out the same mutable
     * map and changes through it alter this object.
     */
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
     * Demand and supply are computed independently of each other, so the order of the two calls
     * does not matter.
     */
    public static IRoadmapProblemStatistics createInstance(Set<IProcessingItem> processingItems,
                                                           Set<IResourceGroup> resourceGroups) {
        // sum up the work demands of all items
        MutablePositivePrimitivesMap<IResourceType> overallMap = calculateResourceDemands(processingItems);

        // get number of resources / resource types
        IResourceSupplyStatistics supplyStatistics = calculateSupplyStatistics(resourceGroups);

        // assemble final object
        IRoadmapProblemStatistics stats = new RoadmapProblemStatistics(overallMap, supplyStatistics);
        return stats;        
    }

    private static IResourceSupplyStatistics calculateSupplyStatistics(Set<IResourceGroup> resourceGroups) {
        // map each resource type to the resources providing it
        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getResourceTypeToResourcesMap(resourceGroups);

        // create final object
        IResourceSupplyStatistics stats = new ResourceSupplyStatistics(typeToResourcesMap);
        return stats;
    }

    /**
     * Each resource is filed under every type it reports, so one resource can appear in several
     * sets, and a type appears only when at least one resource provides it; empty groups
     * contribute nothing.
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

    private static MutablePositivePrimitivesMap<IResourceType> calculateResourceDemands(
            Set<IProcessingItem> processingItems) {
        // Each item's positive type amounts are added into one running map, e.g. items needing
        // {dev: 3} and {dev: 2, qa: 1} yield {dev: 5, qa: 1}; an empty item set gives an empty
        // map.
        MutablePositivePrimitivesMap<IResourceType> sumMap = RmCollectionUtils.newMutablePositiveMap();

        for (IProcessingItem unstructuredItem : processingItems) {
            IAggregatedWorkPackage aggregatedWorkDemand = unstructuredItem.getWorkDemand();
            PositivePrimitivesMap<IResourceType> amounts = aggregatedWorkDemand.getPositiveTypeAmounts();
            sumMap.add(amounts);
        }
        return sumMap;
    }
}
