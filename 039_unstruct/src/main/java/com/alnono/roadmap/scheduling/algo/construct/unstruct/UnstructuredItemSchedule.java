/*
 * Holds one item's schedule: the assignments per resource group, the merged active interval, the
 * work slots used per processing stage, the aggregated work package, a completed flag and a
 * release time. tryCreatePartialInstance builds a schedule from a map of group assignments and
 * derives the stage slots, interval and work package from them. tryCreateFromPartialSchedules
 * merges several partial schedules into one and rejects the result when the combined work does not
 * cover every needed stage. The interval methods delegate to the active interval. The constructor
 * stores the maps passed in by reference and the getters return those same maps.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.work.AggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnstructuredItemSchedule implements IUnstructuredItemSchedule {

	private final static Log LOGGER = Log.with(UnstructuredItemSchedule.class);

	/**
	 * Keyed by resource group; its key set is what getInvolvedResourceGroups returns, so a group
	 * with no entry is not involved in this schedule.
	 */
	private final Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments;
	private final String itemId;

	private final IIntegerInterval activeInterval;
	/**
	 * Maps each processing stage to the set of work slots used for it, gathered from every work
	 * assignment in groupAssignments when the instance is built.
	 */
	private final Map<IProcessingStage, Set<IWorkSlot>> stageToWorkSlotsMap;

	private final IAggregatedWorkPackage aggregatedWorkPackage;
	private final boolean itemCompleted;
	/**
	 * For a merged schedule, this is the smallest release time among its partial schedules.
	 */
	private final int releaseTime;

	/**
	 * Stores every argument as given; the static factories below compute the derived values before
	 * calling it.
	 */
	private UnstructuredItemSchedule(String itemId, Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments,
			Map<IProcessingStage, Set<IWorkSlot>> stageToWorkSlotsMap, IIntegerInterval activeInterval,
			IAggregatedWorkPackage aggregatedWorkPackage, boolean itemCompleted, int releaseTime) {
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
		return this.activeInterval.getStart();
	}

	@Override
	public int getEnd() {
		return this.activeInterval.getEnd();
	}

	@Override
	public String getId() {
		return this.itemId;
	}

	/**
	 * A schedule built by the scheduler carries no warnings of its own.
	 */
	@Override
	public Set<IScheduleWarning> getWarnings() {
		return Collections.emptySet();
	}

	@Override
	public Set<IResourceGroup> getInvolvedResourceGroups() {
		return this.groupAssignments.keySet();
	}

	/**
	 * A plain map lookup, so a group with no assignment in this schedule gives null.
	 */
	@Override
	public ISingleResourceGroupAssignment getWorkAssignmentsForGroup(IResourceGroup group) {
		return this.groupAssignments.get(group);
	}

	@Override
	public Map<IProcessingStage, Set<IWorkSlot>> getStageToWorkSlotsMap() {
		return this.stageToWorkSlotsMap;
	}

	@Override
	public int getLength() {
		return this.activeInterval.getLength();
	}

	@Override
	public boolean contains(int value) {
		return this.activeInterval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return this.activeInterval.getOverlappingInterval(interval);
	}

	@Override
	public IAggregatedWorkPackage getAggregatedWorkPackage() {
		return this.aggregatedWorkPackage;
	}

	@Override
	public Map<IResourceGroup, ISingleResourceGroupAssignment> getGroupAssignments() {
		return this.groupAssignments;
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		// Folds every group's work assignments together with Guava union views, so the result is
		// an unmodifiable view over the groups' sets and not a copy; with no groups it is the
		// empty starting set.
		Set<IWorkAssignment> union = Sets.newHashSet();
		for (ISingleResourceGroupAssignment assignment : this.groupAssignments.values()) {
			union = Sets.union(union, assignment.getWorkAssignments());
		}
		return union;
	}

	@Override
	public boolean isItemCompleted() {
		return this.itemCompleted;
	}

	@Override
	public int getReleaseTime() {
		return this.releaseTime;
	}

	/**
	 * Returns absent when partialSchedules is empty or when the merged work package lacks any of
	 * neededStages; otherwise returns a schedule whose completed flag is done.
	 */
	public static Optional<IUnstructuredItemSchedule> tryCreateFromPartialSchedules(Set<IProcessingStage> neededStages,
			Set<IUnstructuredItemSchedule> partialSchedules,
			boolean done) {
		LogUtil.debugCollection(LOGGER, "create instance from partial schedules: %s", partialSchedules);
		if (partialSchedules.isEmpty()) {
			return Optional.absent();
		}

		// The id comes from whichever partial schedule the set yields first, so the id is only
		// meaningful when all partial schedules share one.
		String id = partialSchedules.iterator().next().getId();
		// A group that appears in several partial schedules is merged into one assignment, and
		// stage slots are then derived from the merged assignments.
		Map<IResourceGroup, ISingleResourceGroupAssignment> assignments = extractGroupAssignments(partialSchedules);
		IIntegerInterval interval = RmUtils.getMergedIntervals(partialSchedules);
		Map<IProcessingStage, Set<IWorkSlot>> stageToSlotsMap = extractStageSlotsMap(assignments.values());

		// check for completeness of produced schedule
		List<IUnstructuredItemSchedule> scheduleList = Lists.newArrayList(partialSchedules);
		Collection<IAggregatedWorkPackage> workPackages = Lists.newArrayList();
		for (IUnstructuredItemSchedule schedule : scheduleList) {
			workPackages.add(schedule.getAggregatedWorkPackage());
		}

		// Groups the partial schedules' stage packages per stage and orders the stages by index,
		// so the check below sees the union of all partial work.
		IMutableAggregatedWorkPackage aggregatedWork = MutableAggregatedWorkPackage.createInstance(workPackages);

		// Example: needed stages {design, build} with partial schedules that cover only design
		// fail here and return absent; an empty neededStages always passes.
		if (!aggregatedWork.getSpecifiedStages().containsAll(neededStages)) {
			return Optional.absent();
		}
		int itemReleaseTime = getMinReleaseTime(partialSchedules);
		IUnstructuredItemSchedule instance = new UnstructuredItemSchedule(id, assignments, stageToSlotsMap, interval,
				aggregatedWork.toImmutable(), done, itemReleaseTime);
		return Optional.of(instance);
	}

	/**
	 * Example: release times 5, 3 and 8 give 3. An empty set would give Integer.MAX_VALUE, but the
	 * only caller returns early on empty input.
	 */
	private static int getMinReleaseTime(Set<IUnstructuredItemSchedule> partialSchedules) {
		int releaseTime = Integer.MAX_VALUE;
		for (IUnstructuredItemSchedule partialSchedule : partialSchedules) {
			releaseTime = Math.min(releaseTime, partialSchedule.getReleaseTime());
		}
		return releaseTime;
	}

	/**
	 * Unlike the try variant, this calls get on the result, and Guava makes that throw
	 * IllegalStateException when the partial schedules are empty or miss a needed stage.
	 */
	public static IUnstructuredItemSchedule createDoneFromPartialSchedules(Set<IProcessingStage> neededStages,
			Set<IUnstructuredItemSchedule> partialSchedules) {

		return tryCreateFromPartialSchedules(neededStages, partialSchedules, true).get();
	}

	/**
	 * Builds a schedule that is not yet completed, directly from group assignments; returns absent
	 * when AggregatedWorkPackage.tryCreateInstance yields no package for them.
	 */
	public static Optional<IUnstructuredItemSchedule> tryCreatePartialInstance(String id,
			Map<IResourceGroup, ISingleResourceGroupAssignment> assignments,
			int releaseTime) {

		Map<IProcessingStage, Set<IWorkSlot>> stageSlotsMap = extractStageSlots(assignments.values());
		Optional<IAggregatedWorkPackage> aggregatedWork = AggregatedWorkPackage.tryCreateInstance(assignments.values());
		if (!aggregatedWork.isPresent()) {
			return Optional.absent();
		}

		IUnstructuredItemSchedule instance = new UnstructuredItemSchedule(id, assignments, stageSlotsMap,
				RmUtils.getMergedIntervals(assignments.values()), aggregatedWork.get(), false, releaseTime);
		return Optional.of(instance);
	}

	/**
	 * Groups work slots by processing stage across all assignments and creates a new set the first
	 * time a stage appears; a slot seen twice for one stage is kept once.
	 */
	private static Map<IProcessingStage, Set<IWorkSlot>> extractStageSlotsMap(
			Collection<ISingleResourceGroupAssignment> assigments) {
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

	/**
	 * When a group has already been seen, its stored assignment is replaced by the result of
	 * merging it with the new one, with the new assignment passed first.
	 */
	private static Map<IResourceGroup, ISingleResourceGroupAssignment> extractGroupAssignments(
			Set<IUnstructuredItemSchedule> partialSchedules) {
		Map<IResourceGroup, ISingleResourceGroupAssignment> allGroupAssignments = Maps.newHashMap();

		for (IUnstructuredItemSchedule partialSchedule : partialSchedules) {
			Map<IResourceGroup, ISingleResourceGroupAssignment> groupAssignments = partialSchedule.getGroupAssignments();
			for (Map.Entry<IResourceGroup, ISingleResourceGroupAssignment> groupAssignmentEntry : groupAssignments
					.entrySet()) {
				IResourceGroup group = groupAssignmentEntry.getKey();
				ISingleResourceGroupAssignment assignment = groupAssignmentEntry.getValue();

				if (!allGroupAssignments.containsKey(group)) {
					allGroupAssignments.put(group, assignment);
				} else {
					SingleResourceGroupAssignment merged = SingleResourceGroupAssignment.merge(assignment,
							allGroupAssignments.get(group));

					allGroupAssignments.put(group, merged);
				}
			}
		}

		return allGroupAssignments;
	}

	/**
	 * Puts each work assignment's slot under its processing stage through RmUtils.addToKeyedSets;
	 * used when building partial instances.
	 */
	private static Map<IProcessingStage, Set<IWorkSlot>> extractStageSlots(
			Collection<ISingleResourceGroupAssignment> values) {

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
