/*
 * Converts computed roadmap statistics into plan-level schedule statistics: each work slot
 * statistic becomes a sprint statistic, each episode statistic becomes a release statistic, and
 * both sets go into one PlanStatistics. Every converted object takes its planning unit from the
 * time transformer. Its workload, available work and, for releases, overbooked work pass through
 * getFromTimeAmountInHours, while average resource utilization is copied unchanged. Resource types
 * are wrapped in ResourceTypeDescription objects.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IEpisodeStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IWorkSlotStatistics;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class RoadmapStatisticsTransformer {

    /**
     * When built by RoadmapToPlanSolutionTransformer, this is the same time transformer that the
     * assignment and release helpers use.
     */
    private ITimeTransformer timeTransformer;

    RoadmapStatisticsTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    IScheduleStatistics transform(IRoadmapStatistics roadMapStatistics) {
        Set<IWorkSlotStatistics> workSlotStats = roadMapStatistics.getWorkSlotStatistics();
        Set<ISprintStatistics> sprintStats = convertSprintStatistics(workSlotStats);
        Set<IEpisodeStatistics> episodeStatistics = roadMapStatistics.getEpisodeStatistics();
        Set<IReleaseStatistics> releaseStats = convertReleaseStatistics(episodeStatistics);

        IScheduleStatistics scheduleStatistics = new PlanStatistics(sprintStats, releaseStats);
        return scheduleStatistics;
    }

    private Set<IReleaseStatistics> convertReleaseStatistics(Set<IEpisodeStatistics> episodeStatistics) {
        // Neither statistics class overrides equals, so each new object is distinct in the HashSet
        // and the result has exactly one entry per episode statistic.
        Set<IReleaseStatistics> releaseStatistics = Sets.newHashSet();
        for (IEpisodeStatistics episodeStatistic : episodeStatistics) {
            IReleaseStatistics releaseStats = convertEpisodeStatistics(episodeStatistic);
            releaseStatistics.add(releaseStats);
        }

        return releaseStatistics;
    }

    private IReleaseStatistics convertEpisodeStatistics(IEpisodeStatistics episodeStatistic) {
        String releaseId = episodeStatistic.getId();
        String planningUnit = timeTransformer.getPlanningUnit();
        double avgResourceUtilization = episodeStatistic.getAvgResourceUtilization();
        double workLoad = timeTransformer.getFromTimeAmountInHours(episodeStatistic.getWorkLoad());
        double availableWork = timeTransformer.getFromTimeAmountInHours(episodeStatistic.getAvailableWork());
        Map<IResourceTypeDescription, Double> freeTypes = convertFromResourceType(episodeStatistic.getFreeTypes());
        // Stays null when the episode reports no overbooked work, which makes ReleaseStatistics
        // fall back to plain workload over available work.
        Double overbookedWork = null;
        Optional<Double> optionalOverbooked = episodeStatistic.getOverBookedWork();
        if (optionalOverbooked.isPresent()) {
            // Only a present value is converted; an absent one is never passed to the time
            // transformer.
            overbookedWork = timeTransformer.getFromTimeAmountInHours(optionalOverbooked.get());
        }
        IReleaseStatistics releaseStatistics =
                new ReleaseStatistics(releaseId, planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes,
                        overbookedWork);
        return releaseStatistics;
    }

    private Set<ISprintStatistics> convertSprintStatistics(Set<IWorkSlotStatistics> workSlotStatistics) {
        // The same one-entry-per-input rule holds here as for releases, since sprint statistics
        // also keep identity equality.
        Set<ISprintStatistics> sprintStatistics = Sets.newHashSet();
        for (IWorkSlotStatistics slotStats : workSlotStatistics) {
            ISprintStatistics sprintStats = convert(slotStats);
            sprintStatistics.add(sprintStats);
        }
        return sprintStatistics;
    }

    private ISprintStatistics convert(IWorkSlotStatistics slotStats) {
        // The slot index and team id are copied unchanged; only time amounts are converted.
        int index = slotStats.getIndex();
        String teamId = slotStats.getTeamId();
        String planningUnit = timeTransformer.getPlanningUnit();
        double avgResourceUtilization = slotStats.getAvgResourceUtilization();
        double workLoad = timeTransformer.getFromTimeAmountInHours(slotStats.getWorkLoad());
        double availableWork = timeTransformer.getFromTimeAmountInHours(slotStats.getAvailableWork());
        Map<IResourceTypeDescription, Double> freeTypes = convertFromResourceType(slotStats.getFreeTypes());
        List<IResourceTypeDescription> bottlenecks =
                convertFromResourceTypes(slotStats.getPriorizedBottleneckResourceTypes());

        ISprintStatistics stats =
                new SprintStatistics(index, teamId, planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes,
                        bottlenecks);
        return stats;
    }

    /**
     * Keeps the prioritized order of the input list, one description per resource type, so the
     * first bottleneck stays first.
     */
    private List<IResourceTypeDescription> convertFromResourceTypes(List<IResourceType> types) {
        List<IResourceTypeDescription> descriptions = Lists.newArrayList();
        for (IResourceType type : types) {
            descriptions.add(new ResourceTypeDescription(type));
        }

        return descriptions;
    }

    /**
     * Free amounts are copied as they are, without the time conversion applied to workload and
     * available work; only the keys are wrapped.
     */
    private static Map<IResourceTypeDescription, Double> convertFromResourceType(Map<IResourceType, Double> freeTypes) {
        Map<IResourceTypeDescription, Double> descriptionMap = Maps.newHashMap();
        for (Map.Entry<IResourceType, Double> entry : freeTypes.entrySet()) {
            descriptionMap.put(new ResourceTypeDescription(entry.getKey()), entry.getValue());
        }

        return descriptionMap;
    }
}
