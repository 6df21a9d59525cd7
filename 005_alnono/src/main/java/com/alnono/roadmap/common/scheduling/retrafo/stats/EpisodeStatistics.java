/*
 * Holds the figures computed for one episode (an id, average resource utilization, work load,
 * available work, free capacity per resource type and an optional overbooked amount) together with
 * the integer interval it spans. All values are fixed at construction and read back through the
 * IEpisodeStatistics getters. The interval queries for start, end, length, containment and overlap
 * are passed straight to the wrapped IIntegerInterval, so they behave exactly as that interval
 * does.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EpisodeStatistics implements IEpisodeStatistics {

    private final String id;

    private final double avgResourceUtilization;

    private final double workLoad;
    
    private final double availableWork;

    /**
     * Kept as the very instance passed to the constructor. getFreeTypes returns it unchanged and
     * getFreeCapacitiesOfResourceTypes derives its list from it, so both read the same data.
     */
    private final PositivePrimitivesMap<IResourceType> freeCapacitiesOfResourceTypes;
    
    /**
     * Boxed so that null can mean there is no overbooked work; getOverBookedWork turns a null into
     * an absent Optional.
     */
    private final Double overbookedWork;
    
    private final IIntegerInterval interval;

    public EpisodeStatistics(String id, double avgResourceUtilization, double workLoad, double availableWork,
            PositivePrimitivesMap<IResourceType> freeCapacitiesOfResourceTypes, Double overbookedWork, IIntegerInterval interval) {
        super();
        this.id = id;
        this.avgResourceUtilization = avgResourceUtilization;
        this.workLoad = workLoad;
        this.availableWork = availableWork;
        this.freeCapacitiesOfResourceTypes = freeCapacitiesOfResourceTypes;
        this.overbookedWork = overbookedWork;
        this.interval = interval;
    }

    @Override
    public String getId() {
        return id;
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
     * Derives a list of resource types from the capacity map through RmUtils on each call; the
     * order of that list is set by the helper.
     */
    @Override
    public List<IResourceType> getFreeCapacitiesOfResourceTypes() {
        return RmUtils.getReverseOrderWithNumericalValues(freeCapacitiesOfResourceTypes);
    }
    
    @Override
    public Optional<Double> getOverBookedWork() {
        return Optional.fromNullable(overbookedWork);
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getFreeTypes() {
        return freeCapacitiesOfResourceTypes;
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

    /**
     * The parameter shadows the field, so this.interval is needed here to reach the stored
     * interval rather than the argument.
     */
    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
        return this.interval.getOverlappingInterval(interval);
    }

    @Override
    public double getAvailableWork() {
        return availableWork;
    }

}
