package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.List;
import java.util.Map;

public interface IWorkStatistics {

    double getAvgResourceUtilization();

    String getPlanningUnit();

    /**
     * Work load and available work are in the planning unit. RoadmapStatisticsTransformer converts
     * them from hours before they get here.
     */
    double getWorkLoad();

    double getAvailableWork();

    /**
     * The utilization, e.g. scheduled work /available work
     */
    double getUtilization();

    /**
     * The resource types that have free capacities, sorted descending by number of free capacity slots.
     * 
     * @return a list with free resource capacities, might be empty (no free ones), not null.
     */
    List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes();

    /**
     * Returns a map of free resources types and their capacities.
     */
    Map<IResourceTypeDescription, Double> getFreeTypes();
}
