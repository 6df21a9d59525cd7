/*
 * Builds the statistics of one episode from its schedule, the slot data of the slots it overlaps,
 * a slot-to-group map already cut down to those slots, and the time plan. createReleaseStatistics
 * is the only entry point and calls the private helpers. They compute average resource
 * utilization, total assigned work, available work in slots whose group the episode's stream can
 * assign to, and free capacity per resource type. The overbooked share comes from an
 * OverbookedWorkCalculator created once in the constructor and reused on every call, and the
 * merged intervals come from the slot data.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EpisodeStatisticsProvider {

	private final OverbookedWorkCalculator overbookedWorkCalculator;

	public EpisodeStatisticsProvider() {
		overbookedWorkCalculator = new OverbookedWorkCalculator();
	}

	public IEpisodeStatistics createReleaseStatistics(IEpisodeSchedule schedule,
			Set<IWorkSlotData> assignedWorkSlotStatistics, Map<IWorkSlot, IResourceGroup> slotToGroupMap,
			ITimePlan timePlan) {
		String id = schedule.getId();
		double avgResourceUtilization = calculateAvgResourceUtilization(schedule.getWorkAssignments(), slotToGroupMap);
		double episodeWorkLoad = RmSchedulingUtils.getWorkLoadSum(schedule.getWorkAssignments());
		// Expects the time plan to hold a stream for the episode's id, since the lookup result is
		// unwrapped with get() without a presence check.
		double availableWork = calculateAvailableWork(assignedWorkSlotStatistics,
				timePlan.getStreamForEpisode(schedule.getEpisode().getId()).get());

		PositivePrimitivesMap<IResourceType> freeCapacitiesOfResourceTypes = calculateFreeCapacitiesForEpisode(schedule,
				slotToGroupMap);
		// Receives the work-load sum computed above, so both figures rest on the same set of
		// assignments.
		Double overbookedWorkPercentage = overbookedWorkCalculator.calculateOverbookedWork(schedule, episodeWorkLoad);

		return new EpisodeStatistics(id, avgResourceUtilization, episodeWorkLoad, availableWork,
				freeCapacitiesOfResourceTypes, overbookedWorkPercentage,
				RmUtils.getMergedIntervals(assignedWorkSlotStatistics));
	}

	/**
	 * Free work per resource is the unassigned work summed over the given slots minus the work
	 * this episode assigns to that resource. Each remaining value is then added to every type of
	 * the resource, so a resource with two types counts in full for both. Example: resource R has
	 * 8 unassigned units in slot 1 and 4 in slot 2, giving 12. Its assignments total 5, leaving 7.
	 * R has types A and B, so A gains 7 and B gains 7.
	 */
	private PositivePrimitivesMap<IResourceType> calculateFreeCapacitiesForEpisode(IEpisodeSchedule schedule,
			Map<IWorkSlot, IResourceGroup> slotToGroupMap) {
		MutablePositivePrimitivesMap<IWorkResource> freeWorkInEpisode = getSpecifiedWork(slotToGroupMap);
		PositivePrimitivesMap<IWorkResource> workLoadOfEpisode = getWorkLoad(schedule);
		freeWorkInEpisode.subtract(workLoadOfEpisode);

		MutablePositivePrimitivesMap<IResourceType> typeMap = RmCollectionUtils.newMutablePositiveMap();
		for (IWorkResource resource : freeWorkInEpisode.keySet()) {
			Set<IResourceType> types = resource.getResourceTypes();
			for (IResourceType type : types) {
				typeMap.add(type, freeWorkInEpisode.get(resource));
			}
		}
		return typeMap;
	}

	/**
	 * Sums the assigned work units per resource object, so several assignments of one resource add
	 * up.
	 */
	private PositivePrimitivesMap<IWorkResource> getWorkLoad(IEpisodeSchedule schedule) {
		MutablePositivePrimitivesMap<IWorkResource> loadMap = RmCollectionUtils.newMutablePositiveMap();
		Set<IWorkAssignment> workAssignments = schedule.getWorkAssignments();
		for (IWorkAssignment assignment : workAssignments) {
			IWorkResource resource = assignment.getResource();
			float workLoad = assignment.getAssignedWorkUnits();
			loadMap.add(resource, workLoad);
		}
		return loadMap;
	}

	/**
	 * A resource that belongs to the groups of several slots collects the unassigned work of each
	 * of those slots.
	 */
	private MutablePositivePrimitivesMap<IWorkResource> getSpecifiedWork(
			Map<IWorkSlot, IResourceGroup> slotToGroupMap) {
		MutablePositivePrimitivesMap<IWorkResource> workMap = RmCollectionUtils.newMutablePositiveMap();
		for (Entry<IWorkSlot, IResourceGroup> slotEntry : slotToGroupMap.entrySet()) {
			IWorkSlot slot = slotEntry.getKey();
			IResourceGroup group = slotEntry.getValue();
			Set<IWorkResource> resources = group.getResources();
			for (IWorkResource resource : resources) {
				float workInWorkSlot = resource.getUnassignedWorkInWorkSlot(slot.getIndex());
				workMap.add(resource, workInWorkSlot);
			}
		}
		return workMap;
	}

	/**
	 * Utilization is averaged per resource id over resources whose available work is nonzero.
	 * Resources with zero availability are skipped and not counted, which avoids dividing by zero.
	 * Counted resources with no assignment add 0. Assigned work of ids absent from the available
	 * map is ignored. Example: A has 10 available and 5 assigned, giving 0.5. B has 20 available
	 * and nothing assigned, giving 0. C has 0 available and is skipped. The average is 0.25. If no
	 * resource has nonzero availability, the result is 1.0.
	 */
	private double calculateAvgResourceUtilization(Set<IWorkAssignment> workAssignments,
			Map<IWorkSlot, IResourceGroup> slotToGroupMap) {

		Map<String, Double> assignedWork = createAssignedWorkMap(workAssignments);
		Map<String, Double> availableWork = createAvailableWork(slotToGroupMap);

		double percentageSum = 0;
		int count = 0;
		for (Entry<String, Double> availableEntry : availableWork.entrySet()) {
			String resource = availableEntry.getKey();
			double available = availableEntry.getValue().doubleValue();
			if (available == 0) {
				continue;
			}

			Double assigned = assignedWork.get(resource);
			if (assigned != null) {
				percentageSum += assigned / available;
			}
			count++;
		}
		if (count == 0) {
			return 1.0;
		}

		return percentageSum / count;

	}

	/**
	 * Keys by resource id rather than by object, matching createAssignedWorkMap so the two maps
	 * can be joined by id.
	 */
	private Map<String, Double> createAvailableWork(Map<IWorkSlot, IResourceGroup> slotToGroupMap) {
		Map<String, Double> availableMap = Maps.newHashMap();
		for (Entry<IWorkSlot, IResourceGroup> slotEntry : slotToGroupMap.entrySet()) {
			IWorkSlot slot = slotEntry.getKey();
			IResourceGroup group = slotEntry.getValue();
			Set<IWorkResource> resources = group.getResources();
			for (IWorkResource resource : resources) {
				double availableWorkInWorkSlot = resource.getUnassignedWorkInWorkSlot(slot.getIndex());
				RmUtils.addDoublesKeywise(availableMap, resource.getId(), availableWorkInWorkSlot);
			}
		}
		return availableMap;
	}

	private Map<String, Double> createAssignedWorkMap(Set<IWorkAssignment> workAssignments) {
		Map<String, Double> assignedWork = Maps.newHashMap();
		for (IWorkAssignment workAssignment : workAssignments) {
			IWorkResource resource = workAssignment.getResource();
			double amount = workAssignment.getAssignedWorkUnits();
			RmUtils.addDoublesKeywise(assignedWork, resource.getId(), amount);
		}
		return assignedWork;
	}

	/**
	 * Only slot data whose group id is among the stream's assignable group ids contributes; the
	 * work of all other slots is left out of the sum.
	 */
	private double calculateAvailableWork(Set<IWorkSlotData> workSlotStatistics, IEpisodeStream streamForEpisode) {
		Set<String> assignableGroupIds = streamForEpisode.getAssignableGroupIds();
		double sum = 0;
		for (IWorkSlotData stats : workSlotStatistics) {
			if (assignableGroupIds.contains(stats.getGroupId())) {
				sum += stats.getAvailableWork();
			}
		}
		return sum;
	}

}
