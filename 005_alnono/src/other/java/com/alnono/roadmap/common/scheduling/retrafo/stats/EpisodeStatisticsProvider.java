/*
 * Builds one IEpisodeStatistics for a single episode schedule from its work assignments, the
 * statistics of its work slots and those slots' resource groups. Assigned work is summed per
 * resource from the assignments, and unassigned work per resource from each slot's group. The two
 * sums are combined as average utilization ratios keyed by resource id, and as free work spread
 * over resource types. Overbooking is delegated to OverbookedWorkCalculator. The slot statistics
 * supply the total available work and the merged intervals of the result.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.episode.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

public class EpisodeStatisticsProvider
{
    /**
     * Created once per provider and reused for every episode.
     */
    private final OverbookedWorkCalculator overbookedWorkCalculator;
    
    
    
    public EpisodeStatisticsProvider()
    {
        this.overbookedWorkCalculator = new OverbookedWorkCalculator();
    }

    /**
     * The workload sum is computed once and used both as the stored workload and as input to the
     * overbooking calculation.
     */
    public IEpisodeStatistics createReleaseStatistics(final IEpisodeSchedule schedule, final Set<IWorkSlotStatistics> assignedWorkSlotStatistics,
                                            final Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
        String id = schedule.getId();
        double avgResourceUtilization = calculateAvgResourceUtilization(schedule.getWorkAssignments(), slotToGroupMap);
        double episodeWorkLoad = RmSchedulingUtils.getWorkLoadSum(schedule.getWorkAssignments());
        double availableWork = calculateAvailableWork(assignedWorkSlotStatistics);
        Map<IResourceType, Double> freeCapacitiesOfResourceTypes = calculateFreeCapacitiesForEpisode(schedule, slotToGroupMap);
        Double overbookedWorkPercentage = overbookedWorkCalculator.calculateOverbookedWork(schedule, episodeWorkLoad);
        return new EpisodeStatistics(id, avgResourceUtilization, episodeWorkLoad, availableWork, freeCapacitiesOfResourceTypes, overbookedWorkPercentage, 
                RmUtils.getMergedIntervals(assignedWorkSlotStatistics));
    }

    /**
     * Free work per resource is its unassigned work in the given slots minus the work assigned to
     * it in this episode; the resulting per-resource entries are then totalled per resource type.
     */
    private Map<IResourceType, Double> calculateFreeCapacitiesForEpisode(final IEpisodeSchedule schedule, final Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
        Map<IWorkResource, Double> specifiedWork = getSpecifiedWork(slotToGroupMap);
        Map<IWorkResource, Double> workLoadOfEpisode = getWorkLoad(schedule);
        Map<IWorkResource, Double> freeWorkOfEpisode = RmUtils.subtractAndRemoveFromMapIfNotPositive(specifiedWork, workLoadOfEpisode);
        Map<IResourceType, Double> typeMap = Maps.newHashMap();
        for (Map.Entry<IWorkResource, Double> freeWorkEntry : freeWorkOfEpisode.entrySet()) {
            IWorkResource resource = freeWorkEntry.getKey();
            Set<IResourceType> types = resource.getResourceTypes();
            // A resource with several types adds its full free work to each of them, so type
            // totals can exceed total free work; e.g. 4 free units on a resource with two types
            // adds 4 to both.
            for (IResourceType type : types) {
                RmUtils.addDoublesKeywise(typeMap, type, freeWorkEntry.getValue());
            }
        }
        return typeMap;
    }
    
    /**
     * Sums assigned work units per resource object, so several assignments of one resource in this
     * episode accumulate.
     */
    private Map<IWorkResource, Double> getWorkLoad(final IEpisodeSchedule schedule)
    {
        Map<IWorkResource, Double> loadMap = Maps.newHashMap();
        Set<IWorkAssignment> workAssignments = schedule.getWorkAssignments();
        for (IWorkAssignment assignment : workAssignments) {
            IWorkResource resource = assignment.getResource();
            double workLoad = assignment.getAssignedWorkUnits();
            RmUtils.addDoublesKeywise(loadMap, resource, workLoad);
        }
        return loadMap;
    }

    /**
     * Sums, per resource object, the unassigned work it offers in each slot of the map; a resource
     * whose group covers several slots accumulates over all of them.
     */
    private Map<IWorkResource, Double> getSpecifiedWork(Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
        Map<IWorkResource, Double> workMap = Maps.newHashMap();
        for (Map.Entry<IWorkSlot, IResourceGroup> slotEntry : slotToGroupMap.entrySet()) {
            IWorkSlot slot = slotEntry.getKey();
            IResourceGroup group = slotEntry.getValue();
            Set<IWorkResource> resources = group.getResources();
            for (IWorkResource resource : resources) {
                double workInWorkSlot = resource.getUnassignedWorkInWorkSlot(slot);
                RmUtils.addDoublesKeywise(workMap, resource, workInWorkSlot);
            }
        }
        return workMap;
    }

    /**
     * Averages, over resource ids with nonzero unassigned work, the ratio of assigned to
     * unassigned work. A resource with capacity but no assignment counts as 0, while one with
     * assignments but no capacity entry is ignored. Example: A assigned 3 of 6 and B with 4 and
     * nothing assigned gives (0.5 + 0) / 2 = 0.25.
     */
    private double calculateAvgResourceUtilization(Set<IWorkAssignment> workAssignments, Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
        Map<String, Double> assignedWork = createAssignedWorkMap(workAssignments);
        Map<String, Double> availableWork = createAvailableWork(slotToGroupMap);
        // actually we have to loop over availableWork as we divide by available work
        double percentageSum = 0;
        int count = 0;
        for (Map.Entry<String, Double> availableEntry : availableWork.entrySet()) {
            String resource = availableEntry.getKey();
            double available = availableEntry.getValue();
            // not taking into account if nothing is available, since then usage makes no sense
            if (available == 0) {
                continue;
            }
            Double assigned = assignedWork.get(resource);
            if (assigned != null) {
                percentageSum += assigned / available;
            }
            count++;
        }
        // Returning 1.0 here avoids dividing by zero; an empty slot map also lands here.
        if (count == 0) { // no resource had any available work
            return 1.0;
        }
        return percentageSum / count;
    }

    /**
     * Same summation as getSpecifiedWork but keyed by resource id, so entries line up with
     * createAssignedWorkMap for the ratio.
     */
    private Map<String, Double> createAvailableWork(final Map<IWorkSlot, IResourceGroup> slotToGroupMap)
    {
        Map<String, Double> availableMap = Maps.newHashMap();
        for (Map.Entry<IWorkSlot, IResourceGroup> slotEntry : slotToGroupMap.entrySet()) {
            IWorkSlot slot = slotEntry.getKey();
            IResourceGroup group = slotEntry.getValue();
            Set<IWorkResource> resources = group.getResources();
            for (IWorkResource resource : resources) {
                double availableWorkInWorkSlot = resource.getUnassignedWorkInWorkSlot(slot);
                RmUtils.addDoublesKeywise(availableMap, resource.getId(), availableWorkInWorkSlot);
            }
        }
        return availableMap;
    }

    /**
     * Sums assigned work units per resource id, giving the numerators of the utilization ratio.
     */
    private Map<String, Double> createAssignedWorkMap(final Set<IWorkAssignment> workAssignments)
    {
        Map<String, Double> availableWork = Maps.newHashMap();
        for (IWorkAssignment workAssignment : workAssignments) {
            IWorkResource resource = workAssignment.getResource();
            double amount = workAssignment.getAssignedWorkUnits();
            RmUtils.addDoublesKeywise(availableWork, resource.getId(), amount);
        }
        return availableWork;
    }
    
    /**
     * Adds the available work reported by each slot statistic; an empty set gives 0.
     */
    private double calculateAvailableWork(Set<IWorkSlotStatistics> workSlotStatistics)
    {
        double sum = 0;
        for (IWorkSlotStatistics stats : workSlotStatistics) {
            sum += stats.getAvailableWork();
        }
        return sum;
    }

}
