package com.alnono.roadmap.scheduling.data.work;

import com.alnono.util.collection.MutablePositivePrimitivesMap;

/**
 * Stores a set of key figures for the problem statistics for display.
 * 
 */
public interface IRoadmapProblemStatistics
{

    /**
     * Returns the specified work amounts for the different processing stages and resource types.
     * <p>
     * <b>Note:</b> only use if using the "traditional" mapping!
     * 
     * @return the amount of work specified for every stage
     */
    MutablePositivePrimitivesMap<IResourceType> getWorkPackage();

    /**
     * Returns statistical data on the provided resources.
     * 
     * @return the available resource statistics
     */
    IResourceSupplyStatistics getResourceSupplyStatistics();

}
