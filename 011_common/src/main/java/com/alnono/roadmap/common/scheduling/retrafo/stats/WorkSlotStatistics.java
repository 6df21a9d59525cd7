/*
 * Holds the precomputed figures for one work slot of one group, as built by
 * WorkSlotStatisticsProvider, and answers the IWorkSlotData queries from them. Interval queries
 * are forwarded to the stored interval. The free-capacity list is derived from the stored per-type
 * map on each call. Stored collections are handed back as given, with no copies made here.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

class WorkSlotStatistics implements IWorkSlotData {
    
    /**
     * The provider fills this with the group id, and getGroupId returns it.
     */
    private final String teamId;

    private final int index;

    /**
     * The provider fills this from the work slot's tryGetId, so it is absent whenever that is.
     */
    private final Optional<String> slotTitle;
    
    private final List<IResourceType> bottleneckTypes;
    
    /**
     * Mean of scheduled/available per resource, as computed by the provider.
     */
    private final double avgResourceUtilization;
    
    /**
     * Sum of the work units assigned to the slot across all resources.
     */
    private final double workLoad;
    
    /**
     * Free time per resource type, with each resource's leftover time weighted by its supply
     * efficiency for that type.
     */
    private final PositivePrimitivesMap<IResourceType> freeTypes;
    
    /**
     * Sum of the unassigned work that the group's resources report for this slot index.
     */
    private final double availableWork;
    
    /**
     * Built from the slot's start and end, and the target of every interval query below.
     */
    private final IIntegerInterval interval;
    
    /**
     * @param avgResourceUtilization = calculated based on all resources
     */
    WorkSlotStatistics(String teamId, int index, Optional<String> slotTitle, IIntegerInterval interval, List<IResourceType> bottleneckTypes,
            double avgResourceUtilization, double workLoad, PositivePrimitivesMap<IResourceType> freeTypes, double availableWork) {
        this.teamId = teamId;
        this.index = index;
        this.slotTitle = slotTitle;
        this.interval = interval;
        this.bottleneckTypes = bottleneckTypes;
        this.avgResourceUtilization = avgResourceUtilization;
        this.workLoad = workLoad;
        this.freeTypes = freeTypes;
        this.availableWork = availableWork;
    }

    @Override
    public String getGroupId() {
        return teamId;
    }

    @Override
    public Optional<String> getSlotTitle() {
        return slotTitle;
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
        // Derived from freeTypes on every call rather than stored, so it always matches
        // getFreeTypes.
        return RmUtils.getReverseOrderWithNumericalValues(freeTypes);
    }

    @Override
    public double getAvailableWork() {
        return availableWork;
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getFreeTypes() {
        return freeTypes;
    }

    /**
     * The interval methods delegate unchanged to the slot interval.
     */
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
    public String toString() {
        return "WorkSlotStatistics [availableWork=" + availableWork + ", workLoad=" + workLoad
                + ", avgResourceUtilization=" + avgResourceUtilization + ", bottleneckTypes=" + bottleneckTypes
                + ", freeTypes=" + freeTypes + ", teamId=" + teamId + ", index=" + index + ", interval=" + interval
                + "]";
    }
    
    
}
