/*
 * Records the statistics of one work slot of a team: its index, time interval, prioritized
 * bottleneck resource types, average utilization, work load, free amount per resource type and
 * available work. Values are set once through the package-private constructor, so only code in
 * this package can create instances, and they are read through the IWorkSlotStatistics getters.
 * Interval queries are forwarded to the wrapped IIntegerInterval, and toString prints every field.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Map;

class WorkSlotStatistics implements IWorkSlotStatistics {

    private final String teamId;

    private final int index;

    private final IIntegerInterval interval;

    /**
     * Returned as is by getPriorizedBottleneckResourceTypes, so the caller receives the list
     * passed to the constructor, in its original order.
     */
    private final List<IResourceType> bottleneckTypes;

    private final double avgResourceUtilization;

    private final double workLoad;

    /**
     * Free amount per resource type. getFreeTypes returns this map itself, while
     * getFreeCapacitiesOfResourceTypes turns it into a list of types through RmUtils, with the
     * order coming from that helper.
     */
    private final Map<IResourceType, Double> freeTypes;

    private final double availableWork;

    WorkSlotStatistics(String teamId, int index, IIntegerInterval interval, List<IResourceType> bottleneckTypes,
            double avgResourceUtilization, double workLoad, Map<IResourceType, Double> freeTypes, double availableWork) {
        super();
        this.teamId = teamId;
        this.index = index;
        this.interval = interval;
        this.bottleneckTypes = bottleneckTypes;
        this.avgResourceUtilization = avgResourceUtilization;
        this.workLoad = workLoad;
        this.freeTypes = freeTypes;
        this.availableWork = availableWork;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public List<IResourceType> getPriorizedBottleneckResourceTypes() {
        return bottleneckTypes;
    }

    @Override
    public double getAvgResourceUtilization() {
        return avgResourceUtilization;
    }

    @Override
    public double getWorkLoad() {
        return workLoad;
    }

    @Override
    public List<IResourceType> getFreeCapacitiesOfResourceTypes() {
        return RmUtils.getReverseOrderWithNumericalValues(freeTypes);
    }

    @Override
    public double getAvailableWork() {
        return availableWork;
    }

    @Override
    public int getStart() {
        return interval.getStart();
    }

    @Override
    public int getEnd() {
        return interval.getEnd();
    }

    @Override
    public int getLength() {
        return interval.getLength();
    }

    @Override
    public boolean contains(int value) {
        return interval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
        return this.interval.getOverlappingInterval(interval);
    }

    @Override
    public Map<IResourceType, Double> getFreeTypes() {
        return freeTypes;
    }

    /**
     * Prints the numeric values first, then the types, the free map, the team, the index and the
     * interval; a null field prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "WorkSlotStatistics [availableWork=" + availableWork + ", workLoad=" + workLoad + ", avgResourceUtilization=" + avgResourceUtilization + ", bottleneckTypes=" + bottleneckTypes
                + ", freeTypes=" + freeTypes + ", teamId=" + teamId + ", index=" + index + ", interval=" + interval + "]";
    }

}
