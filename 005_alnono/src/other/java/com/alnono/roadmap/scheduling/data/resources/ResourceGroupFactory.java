/*
 * Builds ResourceGroup instances after checking their inputs. Per-type supply is summed across all
 * resources into one map, and each resource is indexed under every type it reports. Both results
 * are then passed, with the resources and the work-slot definition, to the group constructor. For
 * Resource instances, whose types are their supply keys, the supply keys and index keys coincide.
 * Empty resource sets are refused before any aggregation.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The preferred static factory method for creating {@link IResourceGroup} instances.
 */
public abstract class ResourceGroupFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceGroupFactory.class);

    private ResourceGroupFactory() {
        // do not instantiate
    }

    public static ResourceGroup createResourceGroup(String id, Set<IWorkResource> workResources,
            IWorkSlotsDefintion workSlotDefitition , String title , String sortKey) {
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(workResources, "set of multi resources must not be null");
        Preconditions.checkNotNull(workSlotDefitition, "work slot definition must not be null");
        // An empty set would leave the aggregated supply map without entries, so it is refused
        // here with IllegalArgumentException before aggregation.
        Preconditions.checkArgument(!workResources.isEmpty(), "no resources defined");
        LOGGER.debug("create resource group with id {}", id);

        // Supply is aggregated before the index is built; the two steps are independent and read
        // the same resource set.
        IImmutableNonEmptyPosDoubleMap<IResourceType> aggregatedSupply = getAggregatedSupplyMap(workResources);
        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getTypeToResourcesSupplyMap(workResources);
        ResourceGroup result = new ResourceGroup(id, workResources, aggregatedSupply, workSlotDefitition,
                typeToResourcesMap, title, sortKey);
        LOGGER.debug("created resource group: {}", result);

        return result;
    }

    /**
     * returns map (ResourceType) -> (MultiResources which have positive supply in this resource type)
     */
    private static Map<IResourceType, Set<IWorkResource>> getTypeToResourcesSupplyMap(Set<IWorkResource> workResources) {
        LOGGER.debug("create type to resource map for resources: {}", Joiner.on(",").join(workResources));

        Map<IResourceType, Set<IWorkResource>> typeToResourceMap = Maps.newHashMap();

        // add each multi resource to the resource types it has available by adding the multi resource to the set
        // of multi resources with positive availability of that type
        for (IWorkResource workResource : workResources) {
            // A resource reporting types X and Y is added to both X's and Y's sets; a type that no
            // resource reports gets no key.
            Set<IResourceType> availableTypes = workResource.getResourceTypes();

            for (IResourceType availableType : availableTypes) {
                // The first resource for a type creates a new mutable set, and later resources add
                // to that same set.
                if (typeToResourceMap.containsKey(availableType)) {
                    typeToResourceMap.get(availableType).add(workResource);
                } else {
                    // this is the first multi resource which is assigned to that resource map
                    typeToResourceMap.put(availableType, Sets.newHashSet(workResource));
                }
            }
        }

        return typeToResourceMap;
    }

    /**
     * Sums supply per type over all resources. Example: resource A supplies X 0.5, and resource B
     * supplies X 1.0 and Y 2.0. The result maps X to 1.5 and Y to 2.0.
     */
    private static IImmutableNonEmptyPosDoubleMap<IResourceType> getAggregatedSupplyMap(
            Set<IWorkResource> workResources) {
        Preconditions.checkNotNull(workResources, "resource set must not be null");
        LOGGER.debug("create work supply map for resources: {}", Joiner.on(",").join(workResources));

        Map<IResourceType, Double> workSumMap = Maps.newHashMap();

        for (IWorkResource workResource : workResources) {
            IImmutableNonEmptyPosDoubleMap<IResourceType> supplyMap = workResource.getTypeSupplies();

            for (Map.Entry<IResourceType, Double> supplyEntry : supplyMap.entrySet()) {
                Double supply = supplyEntry.getValue();
                IResourceType workType = supplyEntry.getKey();

                if (workSumMap.containsKey(workType)) {
                    // The running total is unboxed, increased by this resource's supply and put
                    // back, replacing the previous total for the type.
                    double sum = workSumMap.get(workType);
                    sum += supply;

                    workSumMap.put(workType, sum);
                } else {
                    // this is the first multi resource for this work type
                    workSumMap.put(workType, supply);
                }
            }
        }

        LOGGER.debug("create work sum map");
        // tryCreate yields a Guava Optional, and get throws IllegalStateException if the summed
        // map is not accepted. The resources must therefore supply values that the map type
        // accepts.
        return ImmutableNonEmptyPosDoublesHashMap.<IResourceType> tryCreate(workSumMap).get();
    }

}
