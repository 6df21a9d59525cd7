package com.alnono.roadmap.scheduling.data.work;

import java.util.Map;

/**
 * Summary of a roadmap problem: the total work per resource type and the overall resource supply.
 */
public interface IRoadmapProblemStatistics
{
    /**
     * @return total work package
     */
    Map<IResourceType, Double> getWorkPackage();
    
    /**
     * Gets overall resource supply statistics
     * @return the resource supply statistics
     */
    IResourceSupplyStatistics getResourceSupplyStatistics();
}
