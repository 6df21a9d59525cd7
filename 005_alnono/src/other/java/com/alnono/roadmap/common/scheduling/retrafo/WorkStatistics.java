/*
 * Shared base for sprint and release statistics that stores the planning unit, average
 * utilization, workload, available work and free capacities per resource type. It derives
 * utilization and a sorted free-capacity list from these values. Subclasses add identity fields
 * and may redefine utilization.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.util.RmUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
abstract class WorkStatistics implements IWorkStatistics {

    private final String planningUnit;
    private final double avgResourceUtilization;

    private final double workLoad;

    private final double availableWork;

    private final Map<IResourceTypeDescription, Double> freeTypes;

    protected WorkStatistics(String planningUnit, double avgResourceUtilization, double workLoad, double availableWork,
            Map<IResourceTypeDescription, Double> freeTypes) {
        super();
        this.planningUnit = planningUnit;
        this.avgResourceUtilization = avgResourceUtilization;
        this.workLoad = workLoad;
        this.availableWork = availableWork;
        // Read-only view of the given map; the getters hand out this same view, and a null map
        // fails here.
        this.freeTypes = Collections.unmodifiableMap(freeTypes);
    }

    @Override
    public double getAvgResourceUtilization() {
        return avgResourceUtilization;
    }

    @Override
    public double getWorkLoad() {
        return workLoad;
    }

    /**
     * The utilization, e.g. scheduled work /available work
     */
    @Override
    public double getUtilization() {
        // Zero or negative available work reports full utilization instead of dividing by zero;
        // e.g. workload 30 over available 40 gives 0.75, and any workload over 0 available gives
        // 1.
        if (availableWork <= 0) {
            return 1;
        }
        return workLoad / availableWork;
    }

    /**
     * The resource types that have free capacities, sorted descending by number of free capacity slots.
     * 
     * @return a list with free resource capacities, might be empty (no free ones), not null.
     */
    @Override
    public List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes() {
        // The list is rebuilt from freeTypes on every call through RmUtils.
        return RmUtils.getReverseOrderWithNumericalValues(freeTypes);
    }

    @Override
    public double getAvailableWork() {
        return availableWork;
    }

    @Override
    public Map<IResourceTypeDescription, Double> getFreeTypes() {
        return freeTypes;
    }

    @Override
    public String getPlanningUnit() {
        return planningUnit;
    }

}
