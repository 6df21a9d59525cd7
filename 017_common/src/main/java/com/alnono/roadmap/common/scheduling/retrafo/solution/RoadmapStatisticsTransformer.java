/*
 * Converts the roadmap statistics computed from a schedule into the plan solution's statistics:
 * one sprint entry per work slot and one release entry per episode. The shared time transformer
 * supplies the planning unit and turns raw work amounts and time points into planning-unit work
 * and instants. Resource types are wrapped in ResourceTypeDescription objects along the way, in
 * both free-capacity maps and bottleneck lists, and the two result sets are combined into a
 * PlanStatistics.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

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
     * The same instance is passed to the other solution transformers, so all statistics share one
     * planning unit and one timeline.
     */
    private ITimeTransformer timeTransformer;

    RoadmapStatisticsTransformer(ITimeTransformer timeTransformer) {

        this.timeTransformer = timeTransformer;
    }

    /**
     * Sprint entries come from the work-slot statistics and release entries from the episode
     * statistics; both sets are built fresh on each call.
     */
    IScheduleStatistics transform(IRoadmapStatistics roadMapStatistics) {
        Set<IWorkSlotData> workSlotStats = roadMapStatistics.getWorkSlotStatistics();
        Set<ISprintData> sprintStats = convertSprintStatistics(workSlotStats);
        Set<IEpisodeStatistics> episodeStatistics = roadMapStatistics.getEpisodeStatistics();
        Set<IReleaseStatistics> releaseStats = convertReleaseStatistics(episodeStatistics);
        return new PlanStatistics(sprintStats, releaseStats);
    }


    /**
     * One release entry per episode statistic, collected into a HashSet, so an empty input gives
     * an empty set.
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
        PlanningUnit planningUnit = this.timeTransformer.getPlanningUnit();
        double avgResourceUtilization = episodeStatistic.getAvgResourceUtilization();
        // Load and available work are converted into planning-unit work, while the average
        // resource utilization is passed through unconverted.
        float workLoad = timeTransformer.getWorkInPlanningUnit(episodeStatistic.getWorkLoad());
        float availableWork = timeTransformer.getWorkInPlanningUnit(episodeStatistic.getAvailableWork());
        PositivePrimitivesMap<IResourceTypeDescription> freeTypes = convertFromResourceType(episodeStatistic.getFreeTypes());
        // Stays null when the episode reports no overbooked work, which makes ReleaseStatistics
        // use the inherited utilization; otherwise it is converted like the load, so both are in
        // the same unit before the subtraction.
        Double overbookedWork = null;
        Optional<Double> optionalOverbooked = episodeStatistic.getOverBookedWork();
        if (optionalOverbooked.isPresent()) {
            overbookedWork = (double) timeTransformer.getWorkInPlanningUnit(optionalOverbooked.get());
        }
        return new ReleaseStatistics(releaseId,
                planningUnit,
                avgResourceUtilization, workLoad, availableWork, freeTypes, overbookedWork
        );
    }


    private Set<ISprintData> convertSprintStatistics(Set<IWorkSlotData> workSlotStatistics) {
        Set<ISprintData> sprintStatistics = Sets.newHashSet();

        for (IWorkSlotData slotStats : workSlotStatistics) {
            ISprintData sprintStats = convert(slotStats);
            sprintStatistics.add(sprintStats);
        }

        return sprintStatistics;
    }

    /**
     * Builds one sprint entry from a work slot: work amounts are converted to planning-unit work,
     * slot start and end to instants, and free types and bottlenecks are wrapped as descriptions;
     * the raw slot is also handed to SprintData.create.
     */
    private ISprintData convert(IWorkSlotData slotStats) {
        PlanningUnit planningUnit = this.timeTransformer.getPlanningUnit();
        double workLoad = timeTransformer.getWorkInPlanningUnit(slotStats.getWorkLoad());
        double availableWork = timeTransformer.getWorkInPlanningUnit(slotStats.getAvailableWork());
        PositivePrimitivesMap<IResourceTypeDescription> freeTypes = convertFromResourceType(slotStats.getFreeTypes());
        // Kept as a list so the priority order of the bottleneck resource types survives the
        // conversion.
        List<IResourceTypeDescription> bottlenecks = convertFromResourceTypes(slotStats.getPriorizedBottleneckResourceTypes());
        long startTimeStamp = timeTransformer.getInstant(slotStats.getStart());
        long endTimeStamp = timeTransformer.getInstant(slotStats.getEnd());
        return SprintData.create(slotStats, planningUnit, workLoad,
                availableWork, freeTypes, bottlenecks, startTimeStamp, endTimeStamp);
    }

    private List<IResourceTypeDescription> convertFromResourceTypes(List<IResourceType> types) {
        List<IResourceTypeDescription> descriptions = Lists.newArrayList();
        for (IResourceType type : types) {
            descriptions.add(new ResourceTypeDescription(type));
        }
        return descriptions;
    }

    /**
     * Copies each free amount under a new ResourceTypeDescription for its resource type; the map
     * is pre-sized to the source size, and an empty source gives an empty map.
     */
    private static PositivePrimitivesMap<IResourceTypeDescription> convertFromResourceType(PositivePrimitivesMap<IResourceType> freeTypes) {
        MutablePositivePrimitivesMap<IResourceTypeDescription> descriptionMap = RmCollectionUtils.newMutablePositiveMap(freeTypes.size());
        for (IResourceType key : freeTypes.keySet()) {
            descriptionMap.put(new ResourceTypeDescription(key), freeTypes.get(key));
        }
        return descriptionMap;
    }
}
