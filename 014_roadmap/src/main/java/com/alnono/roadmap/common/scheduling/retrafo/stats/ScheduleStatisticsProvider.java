/*
 * Computes statistics for a whole roadmap schedule in one pass of calculateScheduleStatistics. It
 * first fixes an end time, then collects every work slot of every resource group between 0 and
 * that end, mapped to its group. Next it finds, for each slot, the episode schedules whose
 * interval covers it. Bottleneck values from SlotBottleneckAnalysis and assignments grouped by
 * slot feed WorkSlotStatisticsProvider, which yields one data object per slot. Those objects,
 * inverted per episode, go with a slot-to-group map filtered to that episode's slots into
 * EpisodeStatisticsProvider.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Predicates;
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
import java.util.Map.Entry;
import java.util.Set;

public class ScheduleStatisticsProvider implements IRoadmapStatisticsProvider {

	private final ISlotBottleneckAnalysis bottleneckAnalysis = new SlotBottleneckAnalysis();
	private final EpisodeStatisticsProvider episodeStatisticsProvider;

	public ScheduleStatisticsProvider() {
		episodeStatisticsProvider = new EpisodeStatisticsProvider();
	}

	/**
	 * Lets code in the same package supply the episode provider; the bottleneck analysis is a new
	 * SlotBottleneckAnalysis in either case.
	 */
	ScheduleStatisticsProvider(EpisodeStatisticsProvider episodeStatisticsProvider) {
		this.episodeStatisticsProvider = episodeStatisticsProvider;
	}

	@Override
	public IRoadmapStatistics calculateScheduleStatistics(IRoadmapSchedule schedule, IRoadmapProblem problem) {

		// Computed first because the end time bounds which slots enter every later map.
		int endTime = getAnalysisEndTime(schedule);

		Map<IWorkSlot, IResourceGroup> slotToGroupMap = getSlotGroupMap(problem.getResourceGroups(), endTime);
		Map<IWorkSlot, Set<IEpisodeSchedule>> slotToEpisodeSchedule = createEpisodeToSlotStatsMap(
				schedule.getEpisodeSchedulesPrioOrdered(), slotToGroupMap.keySet());
		Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> bottleneckWeight = bottleneckAnalysis
				.calculateSlotBottlenecks(problem, schedule).getSlotToBottleneckValues();

		Map<IWorkSlot, Set<IWorkAssignment>> slotToWorkAssignments = getWorkSlotMap(schedule.getWorkAssignments());
		BiMap<IWorkSlot, IWorkSlotData> slotStatisitics = WorkSlotStatisticsProvider
				.getWorkSlotStatistics(slotToWorkAssignments, slotToGroupMap, bottleneckWeight);

		Set<IEpisodeStatistics> episodeStatistics = getReleaseStatistics(schedule.getEpisodeSchedulesPrioOrdered(),
				slotStatisitics, slotToEpisodeSchedule, slotToGroupMap, problem.getTimePlan());

		return new ScheduleStatistics(slotStatisitics.values(), episodeStatistics);
	}

	/**
	 * The end is the largest of the schedule end, each episode schedule end, and each fixed
	 * episode end time. A fixed end equal to Integer.MAX_VALUE is ignored. Example: schedule end
	 * 40, an episode ending at 35 with fixed end 50, gives 50. A fixed end of Integer.MAX_VALUE
	 * leaves 40.
	 */
	private int getAnalysisEndTime(IRoadmapSchedule schedule) {
		int end = schedule.getEnd();
		LinkedHashSet<IEpisodeSchedule> episodeSchedules = schedule.getEpisodeSchedulesPrioOrdered();
		for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
			Integer fixedEndTime = episodeSchedule.getEpisode().getFixedEndTime().orNull();
			if (fixedEndTime != null && fixedEndTime.intValue() != Integer.MAX_VALUE) {
				end = Math.max(end, fixedEndTime.intValue());
			}
			end = Math.max(end, episodeSchedule.getEnd());
		}
		return end;
	}

	/**
	 * Every episode schedule gets statistics, including one that overlaps no slot, because both
	 * helper maps are pre-seeded with an empty set per episode. The result is a HashSet, so the
	 * priority order of the input is not kept.
	 */
	private Set<IEpisodeStatistics> getReleaseStatistics(LinkedHashSet<IEpisodeSchedule> episodeSchedules,
			BiMap<IWorkSlot, IWorkSlotData> slotStatisitics, Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment,
			Map<IWorkSlot, IResourceGroup> slotToGroupMap, ITimePlan timePlan) {
		Map<IEpisodeSchedule, Set<IWorkSlotData>> releaseToSlotStatisticsMap = createEpisodeToSlotStatsMap(
				episodeSchedules, slotAssignment, slotStatisitics);

		Map<IEpisodeSchedule, Set<IWorkSlot>> releaseToSlotsMap = createEpisodeToSlotsMap(episodeSchedules,
				slotAssignment);

		Set<IEpisodeStatistics> episodeStatistics = Sets.newHashSet();
		for (Entry<IEpisodeSchedule, Set<IWorkSlotData>> releaseSlotStats : releaseToSlotStatisticsMap.entrySet()) {
			Set<IWorkSlot> assignedSlots = releaseToSlotsMap.get(releaseSlotStats.getKey());
			IEpisodeStatistics episodeStatistic = episodeStatisticsProvider.createReleaseStatistics(
					releaseSlotStats.getKey(), releaseSlotStats.getValue(),
					Maps.filterKeys(slotToGroupMap, Predicates.in(assignedSlots)), timePlan);
			episodeStatistics.add(episodeStatistic);
		}
		return episodeStatistics;
	}

	/**
	 * Inverts the slot-to-episodes map into episode-to-slots. Seeding every episode first ensures
	 * the lookup in getReleaseStatistics finds a set for each key.
	 */
	private Map<IEpisodeSchedule, Set<IWorkSlot>> createEpisodeToSlotsMap(
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment) {
		Map<IEpisodeSchedule, Set<IWorkSlot>> episodeSlots = Maps.newHashMap();
		for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
			episodeSlots.put(episodeSchedule, Sets.<IWorkSlot>newHashSet());
		}
		for (Entry<IWorkSlot, Set<IEpisodeSchedule>> slotEntry : slotAssignment.entrySet()) {
			IWorkSlot slot = slotEntry.getKey();
			Set<IEpisodeSchedule> slotSchedules = slotEntry.getValue();
			for (IEpisodeSchedule slotSchedule : slotSchedules) {
				RmUtils.addToKeyedSets(episodeSlots, slotSchedule, slot);
			}
		}
		return episodeSlots;

	}

	/**
	 * Same inversion as createEpisodeToSlotsMap, but it stores each slot's data object, found
	 * through the BiMap, instead of the slot.
	 */
	private Map<IEpisodeSchedule, Set<IWorkSlotData>> createEpisodeToSlotStatsMap(
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, Map<IWorkSlot, Set<IEpisodeSchedule>> slotAssignment,
			BiMap<IWorkSlot, IWorkSlotData> slotStatisitics) {
		Map<IEpisodeSchedule, Set<IWorkSlotData>> episodeToSlotStats = Maps.newHashMap();
		for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
			episodeToSlotStats.put(episodeSchedule, Sets.<IWorkSlotData>newHashSet());
		}
		for (Entry<IWorkSlot, Set<IEpisodeSchedule>> entry : slotAssignment.entrySet()) {
			IWorkSlot slot = entry.getKey();
			Set<IEpisodeSchedule> slotSchedules = entry.getValue();
			for (IEpisodeSchedule episodeSchedule : slotSchedules) {
				RmUtils.addToKeyedSets(episodeToSlotStats, episodeSchedule, slotStatisitics.get(slot));
			}
		}
		return episodeToSlotStats;
	}

	/**
	 * HashMap put replaces earlier entries, so a slot listed by more than one group keeps the
	 * group iterated last.
	 */
	private Map<IWorkSlot, IResourceGroup> getSlotGroupMap(Set<IResourceGroup> resourceGroups, int endTime) {

		Map<IWorkSlot, IResourceGroup> workSlots = Maps.newHashMap();
		for (IResourceGroup group : resourceGroups) {
			List<IWorkSlot> slotsOfGroup = group.getWorkSlotsBetween(0, endTime);

			for (IWorkSlot slot : slotsOfGroup) {
				workSlots.put(slot, group);
			}

		}
		return workSlots;
	}

	/**
	 * Returns slot to episode schedules, despite the name. Each schedule spans from its release
	 * time to its end, and a fixed end time replaces the schedule end whenever present,
	 * Integer.MAX_VALUE included. Example: release 10, end 30, fixed end 25 gives the interval
	 * from 10 to 25. The schedule is added to every slot that RmUtils.getContainedIntervals
	 * reports for that interval.
	 */
	private static Map<IWorkSlot, Set<IEpisodeSchedule>> createEpisodeToSlotStatsMap(
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, Set<IWorkSlot> workSlots) {
		Map<IWorkSlot, Set<IEpisodeSchedule>> map = Maps.newHashMap();
		for (IEpisodeSchedule schedule : episodeSchedules) {
			IEpisode episode = schedule.getEpisode();
			int end = schedule.getEnd();
			if (episode.getFixedEndTime().isPresent()) {
				end = episode.getFixedEndTime().get().intValue();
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
	 * Groups assignments by their slot; slots without any assignment get no key.
	 */
	private static Map<IWorkSlot, Set<IWorkAssignment>> getWorkSlotMap(Set<IWorkAssignment> workAssignments) {
		Map<IWorkSlot, Set<IWorkAssignment>> map = Maps.newHashMap();
		for (IWorkAssignment assignment : workAssignments) {
			IWorkSlot slot = assignment.getWorkSlot();
			RmUtils.addToKeyedSets(map, slot, assignment);
		}
		return map;
	}

}
