/*
 * Holds the combined schedule of one unstructured item. It keeps the item's per-resource-group
 * assignments, a map from each stage to its work slots, the active time interval and the summed
 * work package. tryCreatePartialInstance builds a not-completed schedule straight from a
 * group-assignment map. tryCreateFromPartialSchedules merges several partial schedules, joining
 * assignments that share a group, and yields absent when the set is empty or the merged work does
 * not cover every needed stage. Start, end, length, containment and overlap queries all delegate
 * to the active interval.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.work.AggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All assignments for an unstructured item.
 * 
 * 
 */
public class UnstructuredItemSchedule implements IUnstructuredItemSchedule {

	private final static Logger LOGGER = LoggerFactory.getLogger(UnstructuredItemSchedule.class);

	/**
	 * Keyed by resource group; getWorkAssignmentsForGroup returns null for a group absent from
	 * this map.
	 */
	private final Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments;

	private final String itemId;

	private final IIntegerInterval activeInterval;

	private final Map<IProcessingStage, Set<IWorkSlot>> stageToWorkSlotsMap;

	private final IAggregatedWorkPackage aggregatedWorkPackage;

	private final boolean itemCompleted;

	private final int releaseTime;

	/**
	 * The maps are stored as given, without copies, and the getters return the same references, so
	 * changes made through a caller's map show up here.
	 */
	private UnstructuredItemSchedule(final String itemId, final Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments,
			final Map<IProcessingStage, Set<IWorkSlot>> stageToWorkSlotsMap, final IIntegerInterval activeInterval,
			final IAggregatedWorkPackage aggregatedWorkPackage, final boolean itemCompleted, final int releaseTime) {
		this.groupAssignments = groupAssignments;
		this.itemId = itemId;
		this.stageToWorkSlotsMap = stageToWorkSlotsMap;
		this.activeInterval = activeInterval;
		this.aggregatedWorkPackage = aggregatedWorkPackage;
		this.itemCompleted = itemCompleted;
		this.releaseTime = releaseTime;
	}

	@Override
	public int getStart() {
		return activeInterval.getStart();
	}

	@Override
	public int getEnd() {
		return activeInterval.getEnd();
	}

	@Override
	public String getId() {
		return itemId;
	}

	@Override
	public Set<IResourceGroup> getInvolvedResourceGroups() {
		return groupAssignments.keySet();
	}

	@Override
	public ISingleResourceGroupAssignment getWorkAssignmentsForGroup(final IResourceGroup group) {
		return groupAssignments.get(group);
	}

	@Override
	public Map<IProcessingStage, Set<IWorkSlot>> getStageToWorkSlotsMap() {
		return stageToWorkSlotsMap;
	}

	@Override
	public int getLength() {
		return activeInterval.getLength();
	}

	@Override
	public boolean contains(final int value) {
		return activeInterval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(final IIntegerInterval interval) {
		return activeInterval.getOverlappingInterval(interval);
	}

	@Override
	public IAggregatedWorkPackage getAggregatedWorkPackage() {
		return aggregatedWorkPackage;
	}

	@Override
	public Map<IResourceGroup, ISingleResourceGroupAssignment> getGroupAssignments() {
		return groupAssignments;
	}

	/**
	 * Sets.union yields an unmodifiable view, so each pass wraps the previous view. The result is
	 * a live view over all the groups' sets, not a copy, and an assignment found in two groups
	 * appears once.
	 */
	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		Set<IWorkAssignment> union = Sets.newHashSet();
		for (ISingleResourceGroupAssignment assignment : groupAssignments.values()) {
			union = Sets.union(union, assignment.getWorkAssignments());
		}
		return union;
	}

	@Override
	public boolean isItemCompleted() {
		return itemCompleted;
	}

	@Override
	public int getReleaseTime() {
		return releaseTime;
	}

	public static Optional<IUnstructuredItemSchedule> tryCreateFromPartialSchedules(final Set<IProcessingStage> neededStages,
			final Set<IUnstructuredItemSchedule> partialSchedules, final boolean done, final int itemReleaseTime) {
		// Joining the set calls toString on each partial schedule.
		LOGGER.debug("create instance from partial schedules: {}", Joiner.on(",").join(partialSchedules));

		if (partialSchedules.isEmpty()) {
			return Optional.absent();
		}

		// The id comes from whichever schedule the set yields first, so the result is only
		// meaningful when all partials share one id.
		String id = partialSchedules.iterator().next().getId();
		// Partials that touch the same group have their assignments merged into one entry per
		// group.
		Map<IResourceGroup, ISingleResourceGroupAssignment> allAssignments = extractGroupAssignments(partialSchedules);
		IIntegerInterval interval = RmUtils.getMergedIntervals(partialSchedules);
		// The stage map is rebuilt from the merged group assignments rather than taken from the
		// partials' own maps.
		Map<IProcessingStage, Set<IWorkSlot>> stageToSlotsMap = extractStageSlotsMap(allAssignments.values());

		// Copying into a list allows indexed summing. For example, partials A, B and C give
		// A.plus(B).plus(C).
		List<IUnstructuredItemSchedule> scheduleList = Lists.newArrayList(partialSchedules);
		IAggregatedWorkPackage aggregatedWork = scheduleList.get(0).getAggregatedWorkPackage();
		for (int i = 1; i < scheduleList.size(); i++) {
			IUnstructuredItemSchedule schedule = scheduleList.get(i);
			IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();
			aggregatedWork = aggregatedWork.plus(workPackage);
		}

		// Coverage is checked only after merging. For example, needed stages {S1, S2} with summed
		// work specifying only S1 give absent, even though the group assignments were already
		// merged.
		if (!aggregatedWork.getSpecifiedStages().containsAll(neededStages)) {
			return Optional.absent();
		}

		IUnstructuredItemSchedule instance = new UnstructuredItemSchedule(id, allAssignments, stageToSlotsMap, interval, aggregatedWork,
				done, itemReleaseTime);
		return Optional.of(instance);
	}

	public static IUnstructuredItemSchedule createDoneFromPartialSchedules(final Set<IProcessingStage> neededStages,
			final Set<IUnstructuredItemSchedule> partialSchedules, final int itemReleaseTime) {
		// Guava's Optional.get throws IllegalStateException when the value is absent. Callers must
		// therefore pass a non-empty set whose summed work covers all needed stages.
		return tryCreateFromPartialSchedules(neededStages, partialSchedules, true, itemReleaseTime).get();
	}

	public static Optional<IUnstructuredItemSchedule> tryCreatePartialInstance(final String id,
			final Map<IResourceGroup, ISingleResourceGroupAssignment> allAssignments, final int releaseTime) {
		Map<IProcessingStage, Set<IWorkSlot>> stageSlotsMap = extractStageSlots(allAssignments.values());

		// When no aggregated work package can be built from the assignments, no schedule is made.
		// Otherwise the interval is merged from the assignments and the item is marked not
		// completed.
		Optional<IAggregatedWorkPackage> aggregatedWork = AggregatedWorkPackage.tryCreateInstance(allAssignments.values());

		if (!aggregatedWork.isPresent()) {
			return Optional.absent();
		}

		IUnstructuredItemSchedule instance = new UnstructuredItemSchedule(id, allAssignments, stageSlotsMap, RmUtils.getMergedIntervals(allAssignments.values()),
				aggregatedWork.get(), false, releaseTime);
		return Optional.of(instance);
	}

	/**
	 * Slots of one stage from different groups collect into a single set, so a slot reached
	 * through two groups counts once.
	 */
	private static Map<IProcessingStage, Set<IWorkSlot>> extractStageSlotsMap(final Collection<ISingleResourceGroupAssignment> assigments) {
		Map<IProcessingStage, Set<IWorkSlot>> stageSlotsMap = Maps.newHashMap();
		for (ISingleResourceGroupAssignment assignment : assigments) {
			Set<IWorkAssignment> workAssignments = assignment.getWorkAssignments();

			for (IWorkAssignment workAssignment : workAssignments) {
				IWorkSlot workSlot = workAssignment.getWorkSlot();
				IProcessingStage stage = workAssignment.getProcessingStage();
				if (stageSlotsMap.containsKey(stage)) {
					stageSlotsMap.get(stage).add(workSlot);
				} else {
					stageSlotsMap.put(stage, Sets.newHashSet(workSlot));
				}
			}
		}
		return stageSlotsMap;
	}

	private static Map<IResourceGroup, ISingleResourceGroupAssignment> extractGroupAssignments(final Set<IUnstructuredItemSchedule> partialSchedules) {
		Map<IResourceGroup, ISingleResourceGroupAssignment> allGroupAssignments = Maps.newHashMap();
		for (IUnstructuredItemSchedule partialSchedule : partialSchedules) {
			Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments = partialSchedule.getGroupAssignments();
			for (Map.Entry<IResourceGroup, ISingleResourceGroupAssignment> groupAssignmentEntry : groupAssignments.entrySet()) {
				IResourceGroup group = groupAssignmentEntry.getKey();
				ISingleResourceGroupAssignment assignment = groupAssignmentEntry.getValue();
				// The first assignment seen for a group is stored as is. Each later one for that
				// group is merged with the stored assignment, passing the newer one first.
				if (!allGroupAssignments.containsKey(group)) {
					allGroupAssignments.put(group, assignment);
				} else {
					SingleResourceGroupAssignment merged = SingleResourceGroupAssignment.merge(assignment, allGroupAssignments.get(group));
					allGroupAssignments.put(group, merged);
				}
			}
		}
		return allGroupAssignments;
	}

	/**
	 * Produces the same stage-to-slots shape as extractStageSlotsMap, with the keyed-set insertion
	 * delegated to RmUtils.addToKeyedSets.
	 */
	private static Map<IProcessingStage, Set<IWorkSlot>> extractStageSlots(final Collection<ISingleResourceGroupAssignment> values) {
		Map<IProcessingStage, Set<IWorkSlot>> stageSlotMap = Maps.newHashMap();
		for (ISingleResourceGroupAssignment assignment : values) {
			Set<IWorkAssignment> workAssignments = assignment.getWorkAssignments();
			for (IWorkAssignment workAssignment : workAssignments) {
				RmUtils.addToKeyedSets(stageSlotMap, workAssignment.getProcessingStage(), workAssignment.getWorkSlot());
			}
		}
		return stageSlotMap;
	}

}
