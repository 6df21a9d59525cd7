/*
 * Builds roadmap statistics for a schedule up to its analysis end time.
 * calculateScheduleStatistics first indexes the problem's work slots by resource group, episode
 * schedules by the slots their time span covers, and work assignments by slot, and takes
 * bottleneck values from SlotBottleneckAnalysis. WorkSlotStatisticsProvider turns these into
 * per-slot data. Partial data is then added for slots cut by the end time. Each episode schedule
 * is linked to the slot data of its covered slots and handed to EpisodeStatisticsProvider.
 * Per-slot data must be complete before the episode step, because episodes look their slots up in
 * that map.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck.ISlotBottleneckAnalysis;
import com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck.SlotBottleneckAnalysis;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleStatisticsProvider implements IRoadmapStatisticsProvider {

    private final EpisodeStatisticsProvider episodeStatisticsProvider;
    /**
     * Created once per provider instance and reused across calls to calculateScheduleStatistics.
     */
    private final ISlotBottleneckAnalysis bottleneckAnalysis = new SlotBottleneckAnalysis();
    private final WorkSlotStatisticsProvider slotStatisticsProvider = new WorkSlotStatisticsProvider();

    public ScheduleStatisticsProvider() {
        this.episodeStatisticsProvider = new EpisodeStatisticsProvider();
    }

    /**
     * Package-private so a caller in the same package can supply its own episode statistics
     * provider; the slot and bottleneck helpers are still created internally.
     */
    ScheduleStatisticsProvider(EpisodeStatisticsProvider episodeStatisticsProvider) {
        this.episodeStatisticsProvider = episodeStatisticsProvider;
    }

    @Override
    public IRoadmapStatistics calculateScheduleStatistics(IRoadmapSchedule schedule, IRoadmapProblem problem) {
        int endTime = schedule.getAnalysisEndTime();
        // Only slots from time 0 up to the analysis end time are considered, so the later steps
        // never see slots beyond that point.
        Map<IWorkSlot, IResourceGroup> slotToGroupMap = getSlotGroupMap(problem.getResourceGroups(), endTime);
        Map<IWorkSlot, Set<IEpisodeSchedule>> slotToEpisodeSchedule = createEpisodeToSlotStatsMap(schedule.getEpisodeSchedulesPrioOrdered(), slotToGroupMap.keySet());
        // Bottleneck values are computed on the whole problem and schedule, then keyed by slot for
        // the slot statistics.
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> bottleneckWeight = bottleneckAnalysis.calculateSlotBottlenecks(problem, schedule).getSlotToBottleneckValues();

        Map<IWorkSlot, Set<IWorkAssignment>> slotToWorkAssignments = getWorkSlotMap(schedule.getWorkAssignments());

        BiMap<IWorkSlot, IWorkSlotData> slotStatisitics = slotStatisticsProvider.getWorkSlotStatistics(slotToWorkAssignments, slotToGroupMap, bottleneckWeight);
        // Added after the provider's slot data, so any entry for the same slot is replaced by its
        // partial data.
        slotStatisitics.putAll(getPartialSlotData(problem.getResourceGroups(), endTime));

        // Runs last because episode statistics read the finished slot data, including the partial
        // slots.
        Set<IEpisodeStatistics> episodeStatistics = getReleaseStatistics(schedule.getEpisodeSchedulesPrioOrdered(), slotStatisitics, slotToEpisodeSchedule, slotToGroupMap, problem.getTimePlan());

        IRoadmapStatistics roadmapStatistics = new ScheduleStatistics(slotStatisitics.values(), episodeStatistics);
        return roadmapStatistics;
    }

    /**
     * Uses the slot holding the end time, or the next one. With a slot starting at 10 and ending
     * at 20, an end time of 15 qualifies. An end time of 20 equals the slot end and is skipped. An
     * end time of 22 in a gap before a slot starting at 25 fails the start check.
     */
    private Map<? extends IWorkSlot, ? extends IWorkSlotData> getPartialSlotData(Set<IResourceGroup> resourceGroups, int endTime) {
        Map<IWorkSlot, IWorkSlotData> map = Maps.newHashMap();
        for (IResourceGroup group : resourceGroups) {
            IWorkSlot slot = group.getSlotOrNextForTimeStep(endTime);
            // slots that the analysis end time falls inside
            if (endTime != slot.getEnd() && endTime >= slot.getStart()) {
                map.put(slot, new PartialSlotData(slot));
            }
        }
        return map;
    }

    private Set<IEpisodeStatistics> getReleaseStatistics(LinkedHashSet<IEpisodeSchedule> episodeSchedules, BiMap<IWorkSlot, IWorkSlotData> slotStatisitics, Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment, Map<IWorkSlot, IResourceGroup> slotToGroupMap, ITimePlan timePlan) {
        // Maps each episode schedule to the slot data of the slots it covers.
        Map<IEpisodeSchedule, Set<IWorkSlotData>> releaseToSlotStatisticsMap = createEpisodeToSlotStatsMap(episodeSchedules, slotAssignment, slotStatisitics);

        Set<IEpisodeStatistics> episodeStatistics = Sets.newHashSet();

        for (Map.Entry<IEpisodeSchedule, Set<IWorkSlotData>> releaseSlotStats : releaseToSlotStatisticsMap.entrySet()) {
            // One statistics object per episode schedule, including those that cover no slot.
            IEpisodeStatistics episodeStatistic = episodeStatisticsProvider.createReleaseStatistics(releaseSlotStats.getKey(), releaseSlotStats.getValue(), slotToGroupMap, timePlan);
            episodeStatistics.add(episodeStatistic);
        }
        return episodeStatistics;
    }

    private Map<IEpisodeSchedule, Set<IWorkSlot>> createEpisodeToSlotsMap(LinkedHashSet<IEpisodeSchedule> episodeSchedules, Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment) {
        Map<IEpisodeSchedule, Set<IWorkSlot>> episodeSlots = Maps.newHashMap();

        for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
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

    private Map<IEpisodeSchedule, Set<IWorkSlotData>> createEpisodeToSlotStatsMap(LinkedHashSet<IEpisodeSchedule> episodeSchedules, Map<IWorkSlot, java.util.Set<IEpisodeSchedule>> slotAssignment, BiMap<IWorkSlot, IWorkSlotData> slotStatisitics) {
        Map<IEpisodeSchedule, Set<IWorkSlotData>> episodeToSlotStats = Maps.newHashMap();

        // Seeding every schedule with an empty set first guarantees each schedule gets a key, even
        // one whose span covers no slot.
        for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
            episodeToSlotStats.put(episodeSchedule, Sets.<IWorkSlotData>newHashSet());
        }
        for (Map.Entry<IWorkSlot, Set<IEpisodeSchedule>> entry : slotAssignment.entrySet()) {
            IWorkSlot slot = entry.getKey();
            Set<IEpisodeSchedule> slotSchedules = entry.getValue();

            for (IEpisodeSchedule episodeSchedule : slotSchedules) {
                // Translates each slot to its statistics through the BiMap, so the result holds
                // slot data rather than slots.
                RmUtils.addToKeyedSets(episodeToSlotStats, episodeSchedule, slotStatisitics.get(slot));
            }
        }

        return episodeToSlotStats;
    }

    /**
     * A slot object listed under two groups keeps whichever group is iterated last, since put
     * overwrites.
     */
    private Map<IWorkSlot, IResourceGroup> getSlotGroupMap(Set<IResourceGroup> resourceGroups, int end) {
        Map<IWorkSlot, IResourceGroup> workSlots = Maps.newHashMap();
        for (IResourceGroup group : resourceGroups) {
            List<IWorkSlot> slotsOfGroup = group.getWorkSlotsBetween(0, end);
            for (IWorkSlot slot : slotsOfGroup) {
                workSlots.put(slot, group);
            }
        }
        return workSlots;
    }

    /**
     * Despite the name, returns slots mapped to the episode schedules whose time span covers them.
     * Slots covered by no schedule are absent.
     */
    private static Map<IWorkSlot, Set<IEpisodeSchedule>> createEpisodeToSlotStatsMap(LinkedHashSet<IEpisodeSchedule> episodeSchedules, Set<IWorkSlot> workSlots) {
        Map<IWorkSlot, Set<IEpisodeSchedule>> map = Maps.newHashMap();
        for (IEpisodeSchedule schedule : episodeSchedules) {
            IEpisode episode = schedule.getEpisode();

            int end = schedule.getEnd();
            // A fixed end time on the episode replaces the scheduled end. For example, release 5,
            // scheduled end 30 and fixed end 40 give the interval 5 to 40.
            if (episode.getFixedEndTime().isPresent()) {
                end = episode.getFixedEndTime().get();
            }
            IIntegerInterval interval = new IntegerInterval(schedule.getReleaseTime(), end);
            // Only slots from the given set that RmUtils reports as contained in the interval are
            // linked to this schedule.
            Set<IWorkSlot> contained = RmUtils.getContainedIntervals(interval, workSlots);
            for (IWorkSlot slot : contained) {
                RmUtils.addToKeyedSets(map, slot, schedule);
            }
        }
        return map;
    }

    /**
     * Groups assignments by their slot, so slots without assignments do not appear as keys.
     */
    private static Map<IWorkSlot, java.util.Set<IWorkAssignment>> getWorkSlotMap(java.util.Set<IWorkAssignment> workAssignments) {
        Map<IWorkSlot, java.util.Set<IWorkAssignment>> map = Maps.newHashMap();
        for (IWorkAssignment assignment : workAssignments) {
            IWorkSlot slot = assignment.getWorkSlot();
            RmUtils.addToKeyedSets(map, slot, assignment);
        }
        return map;
    }
}
