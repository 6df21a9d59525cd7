/*
 * Builds capacity statistics for one resource group, one per work slot, and unless the group is
 * work-slot strict merges them into coarser intervals. Each slot from time 0 to the schedule's
 * analysis end gets its matching work-slot data from the roadmap statistics and per-resource
 * figures from the resource calculator. To merge, the list is split at the time step the
 * transformer gives for the next Monday, then into runs of AGGREGATION. Each run is wrapped in a
 * view that sums weights and capacities again on every call.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.cap;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IWorkSlotData;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.MutablePositiveTroveMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class GroupIntervalCapacityStatisticCalculator {
    /**
     * Number of per-slot statistics per merged interval after the leading run; the last run may be
     * shorter because Lists.partition keeps the remainder.
     */
    private static final int AGGREGATION = 7;
    private final ResourceIntervalCapacityStatisticCalculator resourceIntervalCapacityStatisticCalculator;
    private final ITimeTransformer timeTransformer;

    public GroupIntervalCapacityStatisticCalculator(ITimeTransformer timeTransformer) {
        this(new ResourceIntervalCapacityStatisticCalculator(), timeTransformer);
    }

    /**
     * Package-private so a different resource calculator can be passed in; the public constructor
     * creates its own.
     */
    GroupIntervalCapacityStatisticCalculator(ResourceIntervalCapacityStatisticCalculator resourceIntervalCapacityStatisticCalculator,
                                             ITimeTransformer timeTransformer) {
        this.resourceIntervalCapacityStatisticCalculator = resourceIntervalCapacityStatisticCalculator;
        this.timeTransformer = timeTransformer;
    }

    public List<GroupIntervalCapacityStatistic> calculateIntervalStatistics(IResourceGroup group, IRoadmapSchedule solution, IRoadmapStatistics roadmapStatistics) {
        List<GroupIntervalCapacityStatistic> statistics = Lists.newArrayList();
        // Statistics are added in the order of these slots, and partitioning later cuts the list
        // by position, so that order decides which slots share an interval.
        List<IWorkSlot> slots = group.getWorkSlotsBetween(0, solution.getAnalysisEndTime());
        for (IWorkSlot slot : slots) {
            statistics.add(calculateIntervalStatistic(group, slot, solution, roadmapStatistics));
        }
        // Strict groups keep one statistic per slot, each with its slot's own index.
        if (group.isWorkSlotStrict()) {
            return statistics;
        }
        return aggregateStatistics(statistics);
    }

    private List<GroupIntervalCapacityStatistic> aggregateStatistics(List<GroupIntervalCapacityStatistic> statistics) {
        List<GroupIntervalCapacityStatistic> aggregatedStatistics = Lists.newArrayList();
        int index = 0;
        for (final List<GroupIntervalCapacityStatistic> partition : getPartitions(statistics)) {
            aggregatedStatistics.add(aggregate(partition, index));
            index++;
        }
        return aggregatedStatistics;
    }

    private List<List<GroupIntervalCapacityStatistic>> getPartitions(List<GroupIntervalCapacityStatistic> statistics) {
        List<List<GroupIntervalCapacityStatistic>> partitions = Lists.newArrayList();
        // The offset is used as the number of statistics in the leading partial run, before the
        // first full run of seven.
        int offset = timeTransformer.getNextTimeStep(IterationStartType.OnMondays);
        // No leading run is needed here; subList(0, size) is the whole list, so it is simply cut
        // into runs of seven.
        if (offset == 0) {
            return Lists.partition(statistics.subList(offset, statistics.size()), AGGREGATION);
        }

        // When the offset passes the end, every statistic goes into one partition, or none if
        // there are no statistics, so no empty partition is produced.
        if (offset > statistics.size()) {
            List<List<GroupIntervalCapacityStatistic>> list = Lists.newArrayList();
            if (!statistics.isEmpty()) {
                list.add(statistics);
            }
            return list;
        }

        // Example: offset 3 and 20 statistics give [0,3), [3,10), [10,17) and [17,20), four
        // partitions. If the offset equals the size, only the first partition is produced, because
        // partitioning an empty list yields nothing.
        partitions.add(statistics.subList(0, offset));
        partitions.addAll(Lists.partition(statistics.subList(offset, statistics.size()), AGGREGATION));
        return partitions;
    }

    /**
     * Returns a view over the partition rather than computed values, so each getter recomputes its
     * result from the per-slot statistics on every call; index is the position among merged
     * intervals, not a slot index.
     */
    private GroupIntervalCapacityStatistic aggregate(final List<GroupIntervalCapacityStatistic> partition, final int index) {
        return new GroupIntervalCapacityStatistic() {
            @Override
            public int getStart() {
                // The partition is never empty: the leading run has offset entries when offset is
                // positive, and Lists.partition never yields empty lists, so get(0) and the last
                // element are safe to read.
                return partition.get(0).getStart();
            }

            @Override
            public int getEnd() {
                return partition.get(partition.size() - 1).getEnd();
            }

            @Override
            public List<IResourceType> getBottleneckTypes() {
                // Bottleneck weights of every slot are merged into one map and handed to
                // RmUtils.getReverseOrderWithNumericalValues to produce the type list.
                return getTypes(Lists.transform(partition, new Function<GroupIntervalCapacityStatistic, PositivePrimitivesMap<IResourceType>>() {
                    @Override
                    public PositivePrimitivesMap<IResourceType> apply(@Nullable GroupIntervalCapacityStatistic statistic) {
                        return statistic.getBottleneckWeights();
                    }
                }));
            }

            @Override
            public PositivePrimitivesMap<IResourceType> getBottleneckWeights() {
                // Lists.transform is lazy, so the function runs while aggregateMap iterates; a
                // fresh map is built on every call.
                return MutablePositiveTroveMap.create(aggregateMap(Lists.transform(partition, new Function<GroupIntervalCapacityStatistic, PositivePrimitivesMap<IResourceType>>() {
                    @Override
                    public PositivePrimitivesMap<IResourceType> apply(@Nullable GroupIntervalCapacityStatistic statistic) {
                        return statistic.getBottleneckWeights();
                    }
                })));
            }
            @Override
            public PositivePrimitivesMap<IResourceType> getFreeWeights() {
                return MutablePositiveTroveMap.create(aggregateMap(Lists.transform(partition, new Function<GroupIntervalCapacityStatistic, PositivePrimitivesMap<IResourceType>>() {
                    @Override
                    public PositivePrimitivesMap<IResourceType> apply(@Nullable GroupIntervalCapacityStatistic statistic) {
                        return statistic.getFreeWeights();
                    }
                })));
            }

            // Starts from an empty mutable map and adds each slot's map into it, so weights a type
            // has in several slots are combined; slots that return null maps are skipped.
            private PositivePrimitivesMap<IResourceType> aggregateMap(List<PositivePrimitivesMap<IResourceType>> transform) {
                MutablePositivePrimitivesMap<IResourceType> map = RmCollectionUtils.newMutablePositiveMap();
                for (PositivePrimitivesMap<IResourceType> inputMap : transform) {
                    if (inputMap == null) {
                        continue;
                    }
                    map.add(inputMap);
                }
                return map;
            }

            private List<IResourceType> getTypes(List<PositivePrimitivesMap<IResourceType>> transform) {
                return RmUtils.getReverseOrderWithNumericalValues(aggregateMap(transform));
            }

            @Override
            public Set<ResourceIntervalCapacityStatistic> getResourceIntervalCapacityStatistics() {
                return aggregateResourceIntervals(partition);
            }

            // Groups the per-slot resource statistics by resource id, then yields one merged
            // statistic per id.
            private Set<ResourceIntervalCapacityStatistic> aggregateResourceIntervals(List<GroupIntervalCapacityStatistic> partition) {
                Map<String, Set<ResourceIntervalCapacityStatistic>> resourceIdToCapacities = Maps.newHashMap();
                for (GroupIntervalCapacityStatistic statistic : partition) {
                    for (ResourceIntervalCapacityStatistic resourceStatistic : statistic.getResourceIntervalCapacityStatistics()) {
                        // RmUtils.addToKeyedSets files the statistic into the set kept under its
                        // id, so each set holds at least the statistic that created its key.
                        RmUtils.addToKeyedSets(resourceIdToCapacities, resourceStatistic.getId(), resourceStatistic);
                    }
                }

                Set<ResourceIntervalCapacityStatistic> aggregated = Sets.newHashSet();
                for (final Set<ResourceIntervalCapacityStatistic> toAggregate : resourceIdToCapacities.values()) {
                    aggregated.add(new ResourceIntervalCapacityStatistic() {

                        @Override
                        public float getCapacity() {
                            // Example: a resource with capacity 2.0 in each of three slots reports
                            // 6.0 for the interval.
                            float sum = 0.0f;
                            for (ResourceIntervalCapacityStatistic statistic : toAggregate) {
                                sum += statistic.getCapacity();
                            }
                            return sum;
                        }

                        @Override
                        public Set<IWorkAssignment> getWorkAssignments() {
                            // Assignments of all slots are united into a new set, so an assignment
                            // seen in several slots appears once.
                            Set<IWorkAssignment> assignments = Sets.newHashSet();
                            for (ResourceIntervalCapacityStatistic statistic : toAggregate) {
                                assignments.addAll(statistic.getWorkAssignments());
                            }
                            return assignments;
                        }

                        @Override
                        public String getId() {
                            // Every member of the set was filed under the same id, so reading the
                            // first one is enough, and the set is never empty.
                            return toAggregate.iterator().next().getId();
                        }
                    });
                }
                return aggregated;
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public List<IResourceType> getFreeCapacities() {
                // Same as getBottleneckTypes but ranks the merged free weights.
                return getTypes(Lists.transform(partition, new Function<GroupIntervalCapacityStatistic, PositivePrimitivesMap<IResourceType>>() {
                    @Override
                    public PositivePrimitivesMap<IResourceType> apply(@Nullable GroupIntervalCapacityStatistic statistic) {
                        return statistic.getFreeWeights();
                    }
                }));
            }
        };
    }

    private GroupIntervalCapacityStatistic calculateIntervalStatistic(IResourceGroup group, IWorkSlot slot,
                                                                      IRoadmapSchedule solution, IRoadmapStatistics roadmapStatistics) {
        // Pairs the slot with its work-slot data and the per-resource statistics of the group for
        // that slot.
        return new GroupIntervalStatisticImpl(slot, getBottlenecks(roadmapStatistics.getWorkSlotStatistics(), slot),
                resourceIntervalCapacityStatisticCalculator.calculateStatistics(group, slot, solution));
    }

    private IWorkSlotData getBottlenecks(Set<IWorkSlotData> workSlotStatistics, final IWorkSlot slot) {
        // Iterables.find throws NoSuchElementException when no work-slot data matches, so every
        // slot needs an entry; if several match, the first one in iteration order wins.
        return Iterables.find(workSlotStatistics, new Predicate<IWorkSlotData>() {
            @Override
            public boolean apply(IWorkSlotData statistic) {
                // A match needs both the slot index and the team id equal to the slot's group id,
                // because indexes alone repeat across groups.
                return statistic.getIndex() == slot.getIndex() &&
                        statistic.getTeamId().equals(slot.getGroupId());
            }
        });
    }
}
