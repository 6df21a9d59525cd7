/*
 * Builds a ResourceGroup from a non-empty set of resources and a slot definition. After checking
 * its arguments, it derives two views of the resources. One sums each resource's supply per type
 * into an immutable map. The other inverts each resource's type set into a map from type to
 * resources. Both are passed to the ResourceGroup constructor with the caller's set and
 * definition.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.LogUtil;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;
import java.util.Set;

/**
 * factory class to generate resource group
 */
public abstract class ResourceGroupFactory {

    private final static Log LOGGER = Log.with(ResourceGroupFactory.class);

    /**
     * The private constructor plus the abstract modifier leave only the static methods usable.
     */
    private ResourceGroupFactory() {

    }

    public static ResourceGroup createResourceGroup(String id, Set<IWorkResource> workResources,
            WorkSlotsDefinition workSlotDefitition, String title, String sortKey) {
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(workResources, "set of multi resources must not be null");
        Preconditions.checkNotNull(workSlotDefitition, "work slot definition must not be null");
        // An empty resource set is rejected here. Without resources, the summed supply map would
        // have no entries for tryCreate to accept at the end of getAggregatedSupplyMap.
        Preconditions.checkArgument(!workResources.isEmpty(), "no resources defined");

        LogUtil.debug(LOGGER, "create resource group with id %s", id);

        ImmutableNonEmptyPositivePrimitivesMap<IResourceType> aggregatedSupply = getAggregatedSupplyMap(workResources);
        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getTypeToResourcesSupplyMap(workResources);

        ResourceGroup group = new ResourceGroup(id, workResources, aggregatedSupply, workSlotDefitition,
                typeToResourcesMap, title, sortKey);

        LogUtil.debug(LOGGER, "created resource group: %s", group);
        return group;
    }

    /**
     * Inverts the resources' type sets. If resource R1 offers types A and B and R2 offers A, the
     * result is A→{R1,R2} and B→{R1}. The first resource seen for a type creates that type's set.
     * The result is a mutable HashMap of HashSets, which ResourceGroup wraps only at the outer
     * level.
     */
    private static Map<IResourceType, Set<IWorkResource>> getTypeToResourcesSupplyMap(Set<IWorkResource> workResources) {
        LogUtil.debugCollection(LOGGER, "create type to resource map for resources: %s", workResources);

        Map<IResourceType, Set<IWorkResource>> typeToResourceMap = Maps.newHashMap();

        for (IWorkResource workResource : workResources) {
            Set<IResourceType> availableTypes = workResource.getResourceTypes();

            for (IResourceType availableType : availableTypes) {
                if (typeToResourceMap.containsKey(availableType)) {
                    typeToResourceMap.get(availableType).add(workResource);
                } else {
                    typeToResourceMap.put(availableType, Sets.newHashSet(workResource));
                }
            }
        }
        return typeToResourceMap;
    }

    /**
     * Adds up the supply per type across all resources. Example: R1 supplies A=2.0, and R2
     * supplies A=3.0 and B=1.0. The first sight of A stores 2.0, and the second adds 3.0 to make
     * 5.0, so the result is A=5.0, B=1.0.
     */
    private static ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getAggregatedSupplyMap(
            Set<IWorkResource> workResources) {
        Preconditions.checkNotNull(workResources, "resource set must not be null");
        LogUtil.debug(LOGGER, "create work supply map for resources: %s", workResources);

        MutablePositivePrimitivesMap<IResourceType> workSumMap = RmCollectionUtils.newMutablePositiveMap();

        for (IWorkResource workResource : workResources) {
            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> supplyMap = workResource.getTypeSupplies();

            for (IResourceType workType : supplyMap.keySet()) {
                float supply = supplyMap.get(workType);
                if (!workSumMap.containsKey(workType)) {
                    workSumMap.put(workType, supply);
                } else {
                    float sum = workSumMap.get(workType);
                    sum += supply;
                    workSumMap.put(workType, sum);
                }
            }
        }
        LogUtil.debug(LOGGER, "create work sum map");
        // tryCreate returns a Guava Optional, and get() throws IllegalStateException when it is
        // absent, so this step relies on the summed map being acceptable to the non-empty positive
        // map type.
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(workSumMap).get();
    }

}
