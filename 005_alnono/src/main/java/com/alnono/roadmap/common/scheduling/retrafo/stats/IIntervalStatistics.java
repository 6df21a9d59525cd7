/*
 * Statistics for one integer interval, as an IIntegerInterval extended with figures for it:
 * average resource utilization, workload and available work. The resource types that still have
 * free capacity come both as a list and as a map.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

/**
 * Should provide statistics about a specific interval or work slot.
 *
 */
public interface IIntervalStatistics extends IIntegerInterval
{
    double getAvgResourceUtilization();

    double getWorkLoad();
    
    double getAvailableWork();
    
    List<IResourceType> getFreeCapacitiesOfResourceTypes();
    
    PositivePrimitivesMap<IResourceType> getFreeTypes();
}
