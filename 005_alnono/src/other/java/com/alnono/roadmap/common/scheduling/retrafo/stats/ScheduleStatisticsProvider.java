/*
 * Turns a solved roadmap schedule and its problem into schedule-wide statistics. An end time is
 * fixed first so that it covers the schedule and every episode. The resource groups' work slots up
 * to that time that offer schedulable work are kept. Each kept slot is then linked to the episode
 * schedules whose release-to-end interval contains it. Bottleneck weights, the assignments per
 * slot and the slot groups feed WorkSlotStatisticsProvider. Its per-slot statistics are regrouped
 * per episode and handed, with that episode's share of the slot-to-group map, to
 * EpisodeStatisticsProvider. The slot statistics and the episode statistics together form the
 * returned ScheduleStatistics.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Predicates;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck.ISlotBottleneckAnalysis;
import com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck.SlotBottleneckAnalysis;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.episode.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ScheduleStatisticsProvider can be used to calculate statistics of a given schedule. The provided statistics will be
 * represented in an IRoadmapStatistics object,
 * which can be retrieved using {@code calculateScheduleStatistics(...)}.
 * 
 */
public class ScheduleStatisticsProvider implements IRoadmapStatisticsProvider
{
    /**
     * Both helpers are held for the provider's lifetime and reused across calls.
     */
    private final EpisodeStatisticsProvider episodeStatisticsProvider;
    private final ISlotBottleneckAnalysis bottleneckAnalysis = new SlotBottleneckAnalysis();

    public ScheduleStatisticsProvider()
    {
        this.episodeStatisticsProvider = new EpisodeStatisticsProvider();
    }
    
    /**
     * Package-private constructor taking a prepared EpisodeStatisticsProvider; the bottleneck
     * analysis remains the default SlotBottleneckAnalysis.
     */
    ScheduleStatisticsProvider(EpisodeStatisticsProvider episodeStatisticsProvider)
    {
        this.episodeStatisticsProvider = episodeStatisticsProvider;
    }
    
    @Override
    public IRoadmapStatistics calculateScheduleStatistics(IRoadmapSchedule schedule, IRoadmapProblem problem)
    {
        // Computed first because it bounds the slots collected below.
        int endTime = getAnalysisEndTime(schedule);
        // this map gives us all slots which contains at least minimal resource specified
        Map<IWorkSlot, IResourceGroup> slotToGroupMap = getSlotGroupMap(problem.getResourceGroups(), endTime);
        // Maps each kept slot to the episode schedules whose interval contains it; a slot inside
        // no episode interval gets no entry.
        Map<IWorkSlot, Set<IEpisodeSchedule>> slotToEpisodeSchedule = createEpisodeToSlotStatsMap(schedule.getEpisodeSchedulesPrioOrdered(), slotToGroupMap.keySet());
        
        // Per slot, a weight for each resource type, passed on to the slot statistics.
        Map<IWorkSlot, Map<IResourceType, Double>> bottleneckWeight = bottleneckAnalysis.calculateSlotBottlenecks(problem, schedule).getSlotToBottleneckValues();
        
        // Assignments grouped by the slot they use; slots without assignments are absent from this
        // map.
        Map<IWorkSlot, Set<IWorkAssignment>> slotToWorkAssignments = getWorkSlotMap(schedule.getWorkAssignments());
        // As a BiMap, each slot statistic belongs to exactly one slot, and a slot's statistic can
        // be fetched by slot when regrouping per episode.
        BiMap<IWorkSlot, IWorkSlotStatistics> slotStatisitics = WorkSlotStatisticsProvider.getWorkSlotStatistics(slotToWorkAssignments, slotToGroupMap, bottleneckWeight);

        // Episodes arrive in priority order, but the returned set is a HashSet, so that order is
        // not kept.
        Set<IEpisodeStatistics> episodeStatistics = getReleaseStatistics(schedule.getEpisodeSchedulesPrioOrdered(), slotStatisitics, slotToEpisodeSchedule, slotToGroupMap);

        IRoadmapStatistics roadmapStatistics = new ScheduleStatistics(slotStatisitics.values(), episodeStatistics);
        
        return roadmapStatistics;
    }

    /**
     * Starts from the schedule end and raises it to each episode's end and to any fixed end time
     * other than Integer.MAX_VALUE, which is skipped so that it does not stretch the window to the
     * integer limit. Example: schedule end 40 and an episode ending at 35 with fixed end 50 give
     * 50.
     */
    private int getAnalysisEndTime(IRoadmapSchedule schedule)
    {
        int end = schedule.getEnd();
        LinkedHashSet<IEpisodeSchedule> episodeSchedules = schedule.getEpisodeSchedulesPrioOrdered();
        for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
            Integer fixedEndTime = episodeSchedule.getEpisode().getFixedEndTime().orNull();
            if (fixedEndTime != null && fixedEndTime != Integer.MAX_VALUE) {
                end = Math.max(end, fixedEndTime);
            }
            end = Math.max(end, episodeSchedule.getEnd());
        }
        return end;
    }
    
    /**
     * For each episode schedule, gathers its slot statistics and its slots from the
     * slot-to-episodes map. It then computes that episode's statistics with the slot-to-group map
     * narrowed to those slots.
     */
    private Set<IEpisodeStatistics> getReleaseStatistics(final LinkedHashSet<IEpisodeSchedule> episodeSchedules, final BiMap<IWorkSlot, IWorkSlotStatistics> slotStatisitics, final Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment, final Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
       // Both maps are seeded with every episode, so an episode covering no slot still gets
       // statistics, computed from empty sets.
       final Map<IEpisodeSchedule, Set<IWorkSlotStatistics>> releaseToSlotStatisticsMap = createEpisodeToSlotStatsMap(episodeSchedules, slotAssignment, slotStatisitics);
       final Map<IEpisodeSchedule, Set<IWorkSlot>> releaseToSlotsMap = createEpisodeToSlotsMap(episodeSchedules, slotAssignment, slotStatisitics);

       Set<IEpisodeStatistics> episodeStatistics = Sets.newHashSet();
       for (Map.Entry<IEpisodeSchedule, Set<IWorkSlotStatistics>> releaseSlotStats : releaseToSlotStatisticsMap.entrySet()) {
           Set<IWorkSlot> assignedSlots = releaseToSlotsMap.get(releaseSlotStats.getKey());
           // Maps.filterKeys gives a live filtered view, not a copy; assignedSlots is non-null
           // because every episode was pre-inserted.
           IEpisodeStatistics episodeStatistic = episodeStatisticsProvider.createReleaseStatistics(releaseSlotStats.getKey(), releaseSlotStats.getValue(), Maps.filterKeys(slotToGroupMap, Predicates.in(assignedSlots)));
           episodeStatistics.add(episodeStatistic);
       }
       return episodeStatistics;
    }

    /**
     * Inverts the slot-to-episodes map into episode-to-slots.
     */
    private Map<IEpisodeSchedule, Set<IWorkSlot>> createEpisodeToSlotsMap(final LinkedHashSet<IEpisodeSchedule> episodeSchedules, final Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment, BiMap<IWorkSlot, IWorkSlotStatistics> slotStatisitics)
    {
        Map<IEpisodeSchedule, Set<IWorkSlot>> episodeSlots = Maps.newHashMap();
        // initialize with all releases
        for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
            // Pre-seeding with empty sets keeps episodes that contain no slot in the result.
            episodeSlots.put(episodeSchedule, Sets.<IWorkSlot>newHashSet());
        }
        for (Map.Entry<IWorkSlot, Set<IEpisodeSchedule>> slotEntry : slotAssignment.entrySet()) {
            IWorkSlot slot = slotEntry.getKey();
            Set<IEpisodeSchedule> slotSchedules = slotEntry.getValue();
            for (IEpisodeSchedule slotSchedule : slotSchedules) {
                RmUtils.addToKeyedSets(episodeSlots, slotSchedule, slot);
            }
        }
        return episodeSlots;
    }
    
    /**
     * Same inversion as createEpisodeToSlotsMap, but each slot's statistics object is stored
     * instead of the slot.
     */
    private Map<IEpisodeSchedule, Set<IWorkSlotStatistics>> createEpisodeToSlotStatsMap(final LinkedHashSet<IEpisodeSchedule> episodeSchedules, final Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment, BiMap<IWorkSlot, IWorkSlotStatistics> slotStatisitics)
    {
        Map<IEpisodeSchedule, Set<IWorkSlotStatistics>> episodeToSlotStats = Maps.newHashMap();
        // initialize with all releases
        for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
            episodeToSlotStats.put(episodeSchedule, Sets.<IWorkSlotStatistics>newHashSet());
        }
        for (Map.Entry<IWorkSlot, Set<IEpisodeSchedule>> entry : slotAssignment.entrySet()) {
            IWorkSlot slot = entry.getKey();
            Set<IEpisodeSchedule> slotSchedules = entry.getValue();
            for (IEpisodeSchedule episodeSchedule : slotSchedules) {
                RmUtils.addToKeyedSets(episodeToSlotStats, episodeSchedule, slotStatisitics.get(slot));
            }
        }
        return episodeToSlotStats;
    }

    /**
     * Keeps a slot of a group, taken between time 0 and endTime, only when a mutable copy of the
     * group reports schedulable work for it that passes RmUtils.hasGeqMinEntry. Each kept slot
     * maps to the group it came from; if one slot appears in several groups, the later put
     * overwrites the earlier group.
     */
    private Map<IWorkSlot, IResourceGroup> getSlotGroupMap(final Set<IResourceGroup> resourceGroups, int endTime)
    {
        IMutableResourceGroup initResourceGroup;
        Map<IWorkSlot, IResourceGroup> workSlots = Maps.newHashMap();
        for (IResourceGroup group : resourceGroups) {
            initResourceGroup = MutableResourceGroup.createMutableResourceGroup(group);
            List<IWorkSlot> slotsOfGroup = group.getWorkSlotsBetween(0, endTime);
            for (IWorkSlot slot : slotsOfGroup) {
                Map<IMutableResource, Double> resourceWorks = initResourceGroup.getSchedulableWorkInTimeSlot(slot);
                if (RmUtils.hasGeqMinEntry(resourceWorks)) {
                    workSlots.put(slot, group);
                }
            }
        }
        return workSlots;
    }

    /**
     * Each episode's interval runs from its release time to its end. When a fixed end time is
     * present it replaces the scheduled end, even if it is earlier. Slots contained in that
     * interval are linked to the episode, and the map is keyed by slot.
     */
    private static Map<IWorkSlot, Set<IEpisodeSchedule>> createEpisodeToSlotStatsMap(final LinkedHashSet<IEpisodeSchedule> episodeSchedules, final Set<IWorkSlot> workSlots)
    {
        Map<IWorkSlot, Set<IEpisodeSchedule>> map = Maps.newHashMap();
        for (IEpisodeSchedule schedule : episodeSchedules) {
            IEpisode episode = schedule.getEpisode();
            int end = schedule.getEnd();
            // Unlike getAnalysisEndTime, a fixed end of Integer.MAX_VALUE is not filtered here, so
            // such an episode's interval reaches the integer limit.
            if (episode.getFixedEndTime().isPresent()) {
                end = episode.getFixedEndTime().get();
            }
            IIntegerInterval interval = new IntegerInterval(schedule.getReleaseTime(), end);
            Set<IWorkSlot> contained = RmUtils.getContainedIntervals(interval, workSlots);
            for (IWorkSlot slot : contained) {
                RmUtils.addToKeyedSets(map, slot, schedule);
            }
        }
        return map;
    }


    /**
     * Groups assignments by their work slot; assignments sharing a slot collect in one set.
     */
    private static Map<IWorkSlot, Set<IWorkAssignment>> getWorkSlotMap(final Set<IWorkAssignment> workAssignments)
    {
        Map<IWorkSlot, Set<IWorkAssignment>> map = Maps.newHashMap();
        for (IWorkAssignment assignment : workAssignments) {
            IWorkSlot slot = assignment.getWorkSlot();
            RmUtils.addToKeyedSets(map, slot, assignment);
        }
        return map;
    }


}
