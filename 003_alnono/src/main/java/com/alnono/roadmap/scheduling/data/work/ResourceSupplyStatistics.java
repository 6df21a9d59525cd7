/*
 * Keeps a map from each resource type to its available work resources and returns that map
 * unchanged.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.resources.IWorkResource;

import java.util.Map;
import java.util.Set;

/**
 * Basic implementation storing the available work resources per resource type.
 * 
 */
public class ResourceSupplyStatistics implements IResourceSupplyStatistics
{

    private final Map<IResourceType, Set<IWorkResource>> resourceTypeToResourcesMap;

    public ResourceSupplyStatistics(Map<IResourceType, Set<IWorkResource>> resourceTypeToResourcesMap)
    {
        // The map is kept by reference, not copied, so changes made by whoever built it show up
        // through the getter.
        this.resourceTypeToResourcesMap = resourceTypeToResourcesMap;
    }

    @Override
    public Map<IResourceType, Set<IWorkResource>> getResourceTypeToResourcesMap()
    {
        return resourceTypeToResourcesMap;
    }
}
