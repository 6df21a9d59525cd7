package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.resources.IWorkResource;

import java.util.Map;
import java.util.Set;

/**
 * Stores resource allocation information.
 * 
 */
public interface IResourceSupplyStatistics
{

    /**
     * Returns the available work resources per type.
     * 
     * @return the available resources
     */
    Map<IResourceType, Set<IWorkResource>> getResourceTypeToResourcesMap();

}
