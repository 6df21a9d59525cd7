/*
 * Workload and capacity figures in a PlanningUnit, shared by ISprintData and IReleaseStatistics;
 * free capacity is exposed both as a list of resource types and as a PositivePrimitivesMap keyed
 * by type.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;

public interface IWorkStatistics
{
    double getAvgResourceUtilization();

    PlanningUnit getPlanningUnit();

    double getWorkLoad();
    
    double getAvailableWork();

    double getUtilization();

    List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes();

    PositivePrimitivesMap<IResourceTypeDescription> getFreeTypes();

}
