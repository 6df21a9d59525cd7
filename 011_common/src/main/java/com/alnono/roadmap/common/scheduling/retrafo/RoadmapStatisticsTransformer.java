/*
 * Converts roadmap statistics from the scheduler's integer time and work units into plan
 * statistics for users. transform splits the input into work slot data and episode data. Each slot
 * becomes one SprintStatistics and each episode one ReleaseStatistics, and both sets go into a
 * PlanStatistics. Every work amount passes through the time transformer's getWorkInPlanningUnit
 * and slot boundaries through getInstant. The planning unit is read from that same transformer, so
 * all figures share one unit. Resource types are wrapped in ResourceTypeDescription objects before
 * they leave this class.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IEpisodeStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IWorkSlotData;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class RoadmapStatisticsTransformer {

	/**
	 * Set only by the constructor, and the single source of unit and time conversions for every
	 * converted statistic.
	 */
	private ITimeTransformer timeTransformer;

	RoadmapStatisticsTransformer(ITimeTransformer timeTransformer) {
		this.timeTransformer = timeTransformer;
	}

	IScheduleStatistics transform(IRoadmapStatistics roadMapStatistics) {

		Set<IWorkSlotData> workSlotStats = roadMapStatistics.getWorkSlotStatistics();
		Set<ISprintData> sprintStats = convertSprintStatistics(workSlotStats);

		Set<IEpisodeStatistics> episodeStatistics = roadMapStatistics.getEpisodeStatistics();
		Set<IReleaseStatistics> releaseStats = convertReleaseStatistics(episodeStatistics);

		return new PlanStatistics(sprintStats, releaseStats);
	}

	/**
	 * Builds one release entry per episode. The entries are new ReleaseStatistics objects, which
	 * keep identity equality, so no two merge in the hash set. An empty input gives an empty set.
	 */
	private Set<IReleaseStatistics> convertReleaseStatistics(Set<IEpisodeStatistics> episodeStatistics) {
		Set<IReleaseStatistics> releaseStatistics = Sets.newHashSet();

		for (IEpisodeStatistics episodeStatistic : episodeStatistics) {
			IReleaseStatistics releaseStats = convertEpisodeStatistics(episodeStatistic);
			releaseStatistics.add(releaseStats);
		}

		return releaseStatistics;
	}

	private IReleaseStatistics convertEpisodeStatistics(IEpisodeStatistics episodeStatistic) {

		String releaseId = episodeStatistic.getId();

		PlanningUnit planningUnit = timeTransformer.getPlanningUnit();
		// Average utilization is a ratio and is copied unchanged; only workload and available work
		// are converted into the planning unit.
		double avgResourceUtilization = episodeStatistic.getAvgResourceUtilization();
		double workLoad = timeTransformer.getWorkInPlanningUnit(episodeStatistic.getWorkLoad());
		double availableWork = timeTransformer.getWorkInPlanningUnit(episodeStatistic.getAvailableWork());
		PositivePrimitivesMap<IResourceTypeDescription> freeTypes = convertFromResourceType(episodeStatistic
				.getFreeTypes());

		// Stays null when the episode reports no overbooked work, and ReleaseStatistics then
		// computes utilization from workload and available work alone.
		Double overbookedWork = null;
		Optional<Double> optionalOverbooked = episodeStatistic.getOverBookedWork();
		if (optionalOverbooked.isPresent()) {
			overbookedWork = (double) timeTransformer.getWorkInPlanningUnit(optionalOverbooked.get());
		}

		IReleaseStatistics releaseStatistics = new ReleaseStatistics(releaseId, planningUnit, avgResourceUtilization,
				workLoad, availableWork, freeTypes, overbookedWork);

		return releaseStatistics;
	}

	private Set<ISprintData> convertSprintStatistics(Set<IWorkSlotData> workSlotStatistics) {

		Set<ISprintData> sprintStatistics = Sets.newHashSet();
		for (IWorkSlotData slotStats : workSlotStatistics) {
			ISprintData sprintStats = convert(slotStats);
			sprintStatistics.add(sprintStats);
		}

		return sprintStatistics;
	}

	private ISprintData convert(IWorkSlotData slotStats) {

		int index = slotStats.getIndex();
		// The slot's group id becomes the team id of the sprint.
		String teamId = slotStats.getGroupId();
		PlanningUnit planningUnit = timeTransformer.getPlanningUnit();
		double avgResourceUtilization = slotStats.getAvgResourceUtilization();
		double workLoad = timeTransformer.getWorkInPlanningUnit(slotStats.getWorkLoad());
		double availableWork = timeTransformer.getWorkInPlanningUnit(slotStats.getAvailableWork());
		PositivePrimitivesMap<IResourceTypeDescription> freeTypes = convertFromResourceType(slotStats.getFreeTypes());

		// The order of the slot's bottleneck types is kept one-to-one in the description list.
		List<IResourceTypeDescription> bottlenecks = convertFromResourceTypes(slotStats
				.getPriorizedBottleneckResourceTypes());

		// Start and end are converted to instants independently of each other.
		long startTimeStamp = timeTransformer.getInstant(slotStats.getStart());
		long endTimeStamp = timeTransformer.getInstant(slotStats.getEnd());
		ISprintData stats = new SprintStatistics(index, teamId, slotStats.getSlotTitle(), planningUnit, avgResourceUtilization, workLoad,
				availableWork, freeTypes, bottlenecks, startTimeStamp, endTimeStamp);
		return stats;
	}

	private List<IResourceTypeDescription> convertFromResourceTypes(List<IResourceType> types) {
		List<IResourceTypeDescription> descriptions = Lists.newArrayList();
		for (IResourceType type : types) {
			descriptions.add(new ResourceTypeDescription(type));
		}
		return descriptions;
	}

	/**
	 * Copies each free-capacity entry, wrapping the key in a ResourceTypeDescription and keeping
	 * its amount. For example, a type with 12 free units maps to its description with 12. The new
	 * map is presized to the input's size.
	 */
	private static PositivePrimitivesMap<IResourceTypeDescription> convertFromResourceType(
			PositivePrimitivesMap<IResourceType> freeTypes) {
		MutablePositivePrimitivesMap<IResourceTypeDescription> descriptionMap = RmCollectionUtils
				.newMutablePositiveMap(freeTypes.size());

		for (IResourceType key : freeTypes.keySet()) {
			descriptionMap.put(new ResourceTypeDescription(key), freeTypes.get(key));
		}
		return descriptionMap;
	}
}
