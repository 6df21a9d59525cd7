/*
 * Work statistics for a time span: load, available work, utilization and average resource
 * utilization in a planning unit, plus free capacity per resource type.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;

public interface IWorkStatistics {
    double getAvgResourceUtilization();

    PlanningUnit getPlanningUnit();

    double getWorkLoad();

    double getAvailableWork();

    double getUtilization();

    List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes();

    PositivePrimitivesMap<IResourceTypeDescription> getFreeTypes();
}
