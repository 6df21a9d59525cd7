/*
 * Builds one statistics object per work slot in slotToGroupMap. Each slot is paired with its
 * group's resources, the solution's assignments in that slot and the slot's bottleneck weights.
 * For each slot it maps resource ids to unassigned work and to assigned work units. Utilization,
 * load, free capacity per resource type and the bottleneck order are then derived from those two
 * maps. Slots missing from slotWorkAssignments count as having no assignments, and slots missing
 * from bottleneckWeight get an empty bottleneck list.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkSlotStatisticsProvider {

    /**
     * @param slotWorkAssignments - mapping of worl slots to work assignments based on the overall solution
     * @param slotToGroupMap - mapping of worl slots to the group that contains them
     * @param bottleneckWeight - mapping of worl slots to the bottleneck weights of their resource types
     * @return mapping of input to the statistics verbose object 
     */
    public static BiMap<IWorkSlot, IWorkSlotData> getWorkSlotStatistics(
            Map<IWorkSlot, Set<IWorkAssignment>> slotWorkAssignments,
            Map<IWorkSlot, IResourceGroup> slotToGroupMap,
            Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> bottleneckWeight) {        
        // The result is keyed only by the slots of slotToGroupMap, so slots present only in the
        // other two maps get no entry.
        HashBiMap<IWorkSlot, IWorkSlotData> slotStatisticsMap = HashBiMap.create(slotToGroupMap.size());
        
        for (Map.Entry<IWorkSlot, IResourceGroup> groupSlotsEntry : slotToGroupMap.entrySet()) {
            IResourceGroup group = groupSlotsEntry.getValue();
            // This id-to-resource lookup lets calculateFreeTypeAmounts find the type supplies
            // behind each resource id.
            BiMap<String, IWorkResource> resourceIdMap = RmIdentifiableUtils.createIdMap(group.getResources());
            
            IWorkSlot workSlot = groupSlotsEntry.getKey();
            Set<IWorkAssignment> slotAssignments = slotWorkAssignments.get(workSlot);
            // Treating a slot without assignments as an empty set gives an empty scheduled map, so
            // workLoad is 0 and every resource's utilization is 0.
            if( slotAssignments == null ) {
                slotAssignments = Sets.newHashSet();
            }
            PositivePrimitivesMap<IResourceType> weight = bottleneckWeight.get(workSlot);

            PositivePrimitivesMap<String> resourcesAvailable = getAvailableWorkMap(workSlot.getIndex(), group.getResources());
            PositivePrimitivesMap<String> resourcesScheduled = getScheduledWorkMap(slotAssignments);
            
            List<IResourceType> bottleneckTypes = convert(calculateBottleNeck(weight));
            // Example: resource A has 8 available and 6 scheduled, and B has 4 available and 4
            // scheduled. That gives utilizations 0.75 and 1.0, an average of 0.875, a workLoad of
            // 10 and an availableWork of 12.
            double avgResourceUtilization = calculateAvgResourceUtilization(resourcesAvailable, resourcesScheduled);
            double workLoad = resourcesScheduled.getValueSum();
            PositivePrimitivesMap<IResourceType> freeTypes = calculateFreeTypeList(resourcesAvailable, resourcesScheduled, resourceIdMap);
            IIntegerInterval interval = new IntegerInterval(workSlot.getStart(), workSlot.getEnd());
            double availableWork = resourcesAvailable.getValueSum();
            
            IWorkSlotData slotStatistic = new WorkSlotStatistics(group.getId(), workSlot.getIndex(), workSlot.tryGetId(), interval, bottleneckTypes,
                    avgResourceUtilization, workLoad, freeTypes, availableWork);
            slotStatisticsMap.put(workSlot, slotStatistic);
        }
        
        return slotStatisticsMap;
    }

    /**
     * Copies the list into a new ArrayList, so the statistics object gets its own mutable list.
     */
    private static List<IResourceType> convert( List<IResourceType> input ) {
        List<IResourceType> converted = Lists.newArrayList();
        for (IResourceType type : input) {
            converted.add( type );
        }
        return converted;
    }

    private static List<IResourceType> calculateBottleNeck(PositivePrimitivesMap<IResourceType> bottleneckWeight) {
        // A slot with no bottleneck weights gets an empty list.
        if(bottleneckWeight == null) {
            return Lists.newArrayList();
        }

        // Orders a copy, so the caller's weight map is left untouched.
        PositivePrimitivesMap<IResourceType> filtered = RmCollectionUtils.newMutablePositiveMap(bottleneckWeight);
        return RmUtils.getReverseOrderWithNumericalValues(filtered);
    }
    
    private static PositivePrimitivesMap<IResourceType> calculateFreeTypeList(
            PositivePrimitivesMap<String> availableWorkMap,
            PositivePrimitivesMap<String> scheduledWorkMap, Map<String, IWorkResource> resourceMap) {
        // Works on a copy so the available map, still needed for availableWork, is not changed by
        // the subtraction.
        MutablePositivePrimitivesMap<String> freeWorkAmounts = RmCollectionUtils.newMutablePositiveMap(availableWorkMap);
        freeWorkAmounts.subtract(scheduledWorkMap);
        
        return calculateFreeTypeAmounts(freeWorkAmounts, resourceMap);
    }

    /**
     * Adds efficiency times free time for every type a resource supplies, accumulating across
     * resources. Example: free time 5 with supplies of 1.0 for type X and 0.5 for type Y adds 5 to
     * X and 2.5 to Y. A second resource supplying X adds to the same entry.
     */
    private static PositivePrimitivesMap<IResourceType> calculateFreeTypeAmounts(
            PositivePrimitivesMap<String> freeWorkAmounts, Map<String, IWorkResource> resourceMap) {
        MutablePositivePrimitivesMap<IResourceType> typeAmounts = RmCollectionUtils.newMutablePositiveMap();
        
        for (String resource : freeWorkAmounts.keySet()) {
            float freeTime = freeWorkAmounts.get(resource);

            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> efficiencies = resourceMap.get(resource).getTypeSupplies();
            for (IResourceType type : efficiencies.keySet()) {
                float efficiency = efficiencies.get(type);
                // effective free time in saturation points 
                float effectiveAmount = efficiency * freeTime;
                typeAmounts.add(type, effectiveAmount);
            }
        }
                
        return typeAmounts;
    }

    /**
     * The divisor counts every resource in the available map, including those skipped for having
     * no available work. Such resources pull the average down as if they had 0 utilization.
     * Example: A at 0.75 plus B with 0 available gives 0.375.
     */
    private static double calculateAvgResourceUtilization(PositivePrimitivesMap<String> availableWorkMap, 
            PositivePrimitivesMap<String> scheduledWorkMap) {
        Map<String, Double> utilizationPercentage = calculateUtilizationPercentage(availableWorkMap, scheduledWorkMap);
        if(availableWorkMap.isEmpty()) {
            // The empty check comes after computing the percentages but before the division, which
            // keeps the division from running by zero.
            return 1;// we fill the map based on what is available - if those are empty we have 100% utilization
        }
        return RmUtils.sumDoubles(utilizationPercentage.values()) / availableWorkMap.size();
    }

    private static Map<String, Double> calculateUtilizationPercentage( 
            PositivePrimitivesMap<String> availableWorkMap, PositivePrimitivesMap<String> scheduledWorkMap) {
        Map<String, Double> utilizationMap = Maps.newHashMap();
        
        for (String key : availableWorkMap.keySet()) {
            double available = availableWorkMap.get(key);
            if( available <= 0d ) {
                // cannot assess
                continue;
            }
            // a resource with no work in the slot has no entry: nothing scheduled
            double scheduled = scheduledWorkMap.containsKey(key) ? scheduledWorkMap.get(key) : 0d;
            // Not capped, so a resource scheduled beyond its available work yields a value above
            // 1.
            double utilization = scheduled / available;
            utilizationMap.put( key, utilization );
        }
        
        return utilizationMap;
    }
    

    private static PositivePrimitivesMap<String> getScheduledWorkMap(
            Set<IWorkAssignment> workAssignments) {
        MutablePositivePrimitivesMap<String> workMap = RmCollectionUtils.newMutablePositiveMap();
        // Assignments for the same resource add up under its id.
        for (IWorkAssignment workAssignment : workAssignments) {
            String resource = workAssignment.getResource().getId();
            float value = workAssignment.getAssignedWorkUnits();
            workMap.add(resource, value);
        }
        return workMap;
    }

    /**
     * Create map from iterating over all resources.
     */
    private static PositivePrimitivesMap<String> getAvailableWorkMap(int slotIndex, Set<IWorkResource> resources) {
        MutablePositivePrimitivesMap<String> workMap = RmCollectionUtils.newMutablePositiveMap(resources.size());
        for (IWorkResource resource : resources) {
            float availableWork = resource.getUnassignedWorkInWorkSlot(slotIndex);
            // Each resource contributes one entry; a duplicate id overwrites the earlier value
            // instead of adding to it.
            workMap.put(resource.getId(), availableWork);
        }
        return workMap;
    }

}
