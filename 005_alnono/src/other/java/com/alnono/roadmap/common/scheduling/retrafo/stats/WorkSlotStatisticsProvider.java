/*
 * Builds statistics for each work slot from the slot's resource group, its work assignments and
 * its bottleneck weights. Only slots that are keys of slotToGroupMap get an entry. For each one,
 * getWorkSlotStatistics gathers two maps keyed by resource id: the available work (the resource's
 * unassigned work in that slot) and the scheduled work (assigned units summed per resource). From
 * these it derives the average utilization, the total workload, the free amount per resource type
 * and the bottleneck types, and stores them in a WorkSlotStatistics. The helpers are stateless
 * static functions.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ranges;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class WorkSlotStatisticsProvider {

    public static BiMap<IWorkSlot, IWorkSlotStatistics> getWorkSlotStatistics(
		    Map<IWorkSlot, Set<IWorkAssignment>> slotWorkAssignments, Map<IWorkSlot, IResourceGroup> slotToGroupMap,
		    Map<IWorkSlot, Map<IResourceType, Double>> bottleneckWeight) {
	// HashBiMap.put rejects a value that is already bound to a different key, so the statistics
	// objects built for different slots must not be equal.
	HashBiMap<IWorkSlot, IWorkSlotStatistics> map = HashBiMap.create(slotToGroupMap.size());
	for (Entry<IWorkSlot, IResourceGroup> groupSlotsEntry : slotToGroupMap.entrySet()) {

	    // get the prerequisite data
	    IResourceGroup group = groupSlotsEntry.getValue();
	    // This id-keyed lookup is used later to reach each resource's type supplies when free work
	    // is converted into amounts per type.
	    Map<String, IWorkResource> resourceMap = RmIdentifiableUtils.createIdMap(group.getResources());
	    IWorkSlot workSlot = groupSlotsEntry.getKey();
	    Set<IWorkAssignment> slotAssignments = slotWorkAssignments.get(workSlot);
	    // A slot with no assignments is treated as an empty set, so its scheduled map is empty,
	    // its workload is 0 and each resource's utilization is 0.
	    if (slotAssignments == null) {
		slotAssignments = Sets.newHashSet();
	    }
	    // The weight map may be null for this slot; calculateBottleNeck then yields an empty
	    // bottleneck list.
	    Map<IResourceType, Double> weight = bottleneckWeight.get(workSlot);

	    // extract raw information
	    Map<String, Double> resourcesAvailable = getAvailableWorkMap(workSlot, group.getResources());
	    Map<String, Double> resourcesScheduled = getScheduledWorkMap(slotAssignments);

	    // find the bottle-neck types using the predefined weight
	    List<IResourceType> bottleneckTypes = convert(calculateBottleNeck(weight));
	    // calculate the average resource utilization in the given
	    // timeslot
	    double avgResourceUtilization = calculateAvgResourceUtilization(resourcesAvailable, resourcesScheduled);
	    // calculate the work-load
	    double workLoad = RmUtils.sum(resourcesScheduled.values());
	    // calculates the free space map
	    Map<IResourceType, Double> freeTypes = calculateFreeTypeList(resourcesAvailable, resourcesScheduled,
		    resourceMap);
	    IIntegerInterval interval = new IntegerInterval(workSlot.getStart(), workSlot.getEnd());
	    double availableWork = RmUtils.sum(resourcesAvailable.values());
	    IWorkSlotStatistics slotStatistic = new WorkSlotStatistics(group.getId(), workSlot.getIndex(), interval,
			    bottleneckTypes, avgResourceUtilization, workLoad, freeTypes, availableWork);
	    map.put(workSlot, slotStatistic);

	}
	return map;
    }

    /**
     * Copies the bottleneck types into a fresh ArrayList, so the statistics hold a list of their
     * own rather than the one that was passed in.
     */
    private static List<IResourceType> convert(List<IResourceType> input) {
	List<IResourceType> converted = Lists.newArrayList();
	for (IResourceType type : input) {
	    converted.add(type);
	}
	return converted;
    }

    /**
     * Types whose weight is zero or negative are dropped before ordering, so they never count as
     * bottlenecks; a null map gives an empty list.
     */
    private static List<IResourceType> calculateBottleNeck(Map<IResourceType, Double> bottleneckWeight) {
	if (bottleneckWeight == null) {
	    return Lists.newArrayList();
	}
	Map<IResourceType, Double> filtered = Maps.filterValues(bottleneckWeight, Ranges.<Double> greaterThan(0d));
	return RmUtils.getReverseOrderWithNumericalValues(filtered);
    }

    private static Map<IResourceType, Double> calculateFreeTypeList(Map<String, Double> availableWorkMap,
		    Map<String, Double> scheduledWorkMap, Map<String, IWorkResource> resourceMap) {

	// The per-resource remainder of available minus scheduled work is what gets converted below
	// into amounts per resource type.
	Map<String, Double> freeWorkAmounts = RmUtils.subtractAndRemoveFromMapIfNotPositive(availableWorkMap,
			scheduledWorkMap);
	Map<IResourceType, Double> freeTypeAmounts = calculateFreeTypeAmounts(freeWorkAmounts, resourceMap);
	return freeTypeAmounts;

    }

    /**
     * Each resource's free time is multiplied by each of its type efficiencies and summed per
     * type. For example, 10 free with {dev 1.0, test 0.5} plus 4 free with {dev 0.5} gives dev 12
     * and test 5. Every key of freeWorkAmounts must be present in resourceMap, otherwise
     * getTypeSupplies is called on null.
     */
    private static Map<IResourceType, Double> calculateFreeTypeAmounts(Map<String, Double> freeWorkAmounts,
		    Map<String, IWorkResource> resourceMap) {
	Map<IResourceType, Double> typeAmounts = Maps.newHashMap();

	for (Entry<String, Double> workEntry : freeWorkAmounts.entrySet()) {
	    String resource = workEntry.getKey();
	    double freeTime = workEntry.getValue();
	    IImmutableNonEmptyPosDoubleMap<IResourceType> efficiencies = resourceMap.get(resource).getTypeSupplies();

	    for (Entry<IResourceType, Double> efficiencyEntry : efficiencies.entrySet()) {
		IResourceType type = efficiencyEntry.getKey();
		double efficiency = efficiencyEntry.getValue();
		double effectiveAmount = efficiency * freeTime;
		RmUtils.addDoublesKeywise(typeAmounts, type, effectiveAmount);
	    }
	}

	return typeAmounts;
    }

    /**
     * Divides by the count of all available entries, so resources skipped for non-positive
     * availability count as 0. For example, {a 8, b 4} with scheduled {a 4, b 4} gives (0.5 + 1.0)
     * / 2 = 0.75, and adding c with 0 available gives 1.5 / 3 = 0.5. An empty group reports 1.
     */
    private static double calculateAvgResourceUtilization(Map<String, Double> availableWorkMap,
		    Map<String, Double> scheduledWorkMap) {
	Map<String, Double> utilizationPercentage = calculateUtilizationPercentage(availableWorkMap, scheduledWorkMap);
	if (availableWorkMap.isEmpty()) {
	    return 1d;
	}
	double avgResourceUtilization = RmUtils.sum(utilizationPercentage.values()) / availableWorkMap.size();
	return avgResourceUtilization;
    }

    private static Map<String, Double> calculateUtilizationPercentage(Map<String, Double> availableWorkMap,
		    Map<String, Double> scheduledWorkMap) {
	Map<String, Double> utilizationMap = Maps.newHashMap();
	for (Entry<String, Double> availableEntry : availableWorkMap.entrySet()) {
	    double available = availableEntry.getValue();

	    // Skipping non-positive availability avoids dividing by zero or by a negative amount.
	    if (available <= 0) {
		continue;
	    }
	    String resource = availableEntry.getKey();
	    double scheduled = getScheduledAmount(scheduledWorkMap.get(resource));

	    // The ratio exceeds 1 when more work is scheduled than is available.
	    double utilization = scheduled / available;
	    utilizationMap.put(resource, utilization);
	}
	return utilizationMap;
    }

    /**
     * A resource that has no assignments in the slot counts as 0 scheduled work.
     */
    private static double getScheduledAmount(Double d) {
	if (d != null) {
	    return d;
	}
	return 0;
    }

    private static Map<String, Double> getScheduledWorkMap(Set<IWorkAssignment> workAssignments) {
	Map<String, Double> workMap = Maps.newHashMap();
	for (IWorkAssignment workAssignment : workAssignments) {
	    String resource = workAssignment.getResource().getId();
	    double value = workAssignment.getAssignedWorkUnits();
	    // Several assignments for the same resource id are added together under that one key.
	    RmUtils.addDoublesKeywise(workMap, resource, value);
	}
	return workMap;
    }

    private static Map<String, Double> getAvailableWorkMap(IWorkSlot slot, Set<IWorkResource> resources) {
	Map<String, Double> workMap = Maps.newHashMap();
	for (IWorkResource resource : resources) {
	    double availableWork = resource.getUnassignedWorkInWorkSlot(slot);
	    // Resources are keyed by id, so two resources with the same id would overwrite each other.
	    workMap.put(resource.getId(), availableWork);
	}
	return workMap;
    }

}
