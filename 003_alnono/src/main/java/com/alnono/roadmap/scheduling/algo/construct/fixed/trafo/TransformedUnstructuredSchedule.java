/*
 * Builds an unstructured item schedule from a fixed-slot solution and hands every schedule query
 * to an inner partial schedule. create reads the item's work slot, resource group and work
 * assignments from the solution, wraps the assignments in a TransformedGroupAssignment for the
 * target episode, and builds a partial UnstructuredItemSchedule that starts at the slot start.
 * Completion and the extra warnings are computed once there and stored; getWarnings joins the
 * stored warnings with the inner schedule's own.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.util.RmConstants;
import com.alnono.util.function.IIntegerInterval;

import java.util.Map;
import java.util.Set;

/**
 * The schedule of one unstructured item solved in its fixed work slot: all its work lies in that
 * slot, in the slot's resource group. The item counts as completed when the slot took all its
 * demand.
 */
class TransformedUnstructuredSchedule implements IUnstructuredItemSchedule {

	/**
	 * A single detector instance is shared by every create call.
	 */
	private static final WarningDetector WARNING_DETECTOR = new WarningDetector();

	private final IUnstructuredItemSchedule schedule;
	/**
	 * Set once in create and never recomputed from the inner schedule.
	 */
	private final boolean itemCompleted;
	/**
	 * Detector and solver warnings for this item only; the inner schedule's warnings are kept
	 * apart and joined only in getWarnings.
	 */
	private final Set<IScheduleWarning> warnings;

	/**
	 * Private, so instances come only from create.
	 */
	private TransformedUnstructuredSchedule(IUnstructuredItemSchedule schedule, boolean itemCompleted,
			Set<IScheduleWarning> warnings) {
		this.schedule = schedule;
		this.itemCompleted = itemCompleted;
		this.warnings = warnings;
	}

	/**
	 * Precondition: the solution must hold a slot, group and assignments for the item and must
	 * have given it some work, since the partial schedule's Optional is unwrapped with get, which
	 * throws IllegalStateException when absent.
	 */
	static IUnstructuredItemSchedule create(IUnstructuredItem item, FixedSlotsAssignmentSolution solution,
			IEpisodeSchedule scheduleToIntegrate) {
		IWorkSlot workSlot = solution.getWorkSlot(item.getId());
		TransformedGroupAssignment groupAssignment = TransformedGroupAssignment.create(
				solution.getWorkAssignments(item.getId()), workSlot, scheduleToIntegrate.getEpisode());
		Map<IResourceGroup, ISingleResourceGroupAssignment> assignments = Maps.newHashMap();
		// The map has one entry, so all the item's work is booked in the resource group the solver
		// chose.
		assignments.put(solution.getResourceGroup(item.getId()), groupAssignment);

		// Absent when the slot took no work of the item at all.
		IUnstructuredItemSchedule schedule = UnstructuredItemSchedule
				.tryCreatePartialInstance(item.getId(), assignments, workSlot.getStart()).get();
		// Completion allows a shortfall up to MIN_VALUE: with an item demand of 10, any scheduled
		// demand of 10 - MIN_VALUE or more counts as complete.
		boolean completed = schedule.getAggregatedWorkPackage().getDemand() >= item.getWorkDemand().getDemand()
				- RmConstants.MIN_VALUE;

		// The next step adds to this set, so the detector must return a fresh, mutable set owned
		// by this schedule.
		Set<IScheduleWarning> warnings = WARNING_DETECTOR.getWarnings(item, solution, scheduleToIntegrate);
		warnings.addAll(solution.getWarningsForItem(item.getId()));
		// The partial schedule supplies the times and assignments; completion and warnings come
		// from the values computed above.
		return new TransformedUnstructuredSchedule(schedule, completed, warnings);
	}

	/**
	 * This and the methods below pass the call unchanged to the inner partial schedule, except
	 * isItemCompleted and getWarnings.
	 */
	@Override
	public Set<IResourceGroup> getInvolvedResourceGroups() {
		return schedule.getInvolvedResourceGroups();
	}

	@Override
	public ISingleResourceGroupAssignment getWorkAssignmentsForGroup(IResourceGroup resourceGroup) {
		return schedule.getWorkAssignmentsForGroup(resourceGroup);
	}

	@Override
	public Map<IProcessingStage, Set<IWorkSlot>> getStageToWorkSlotsMap() {
		return schedule.getStageToWorkSlotsMap();
	}

	@Override
	public IAggregatedWorkPackage getAggregatedWorkPackage() {
		return schedule.getAggregatedWorkPackage();
	}

	@Override
	public Map<IResourceGroup, ISingleResourceGroupAssignment> getGroupAssignments() {
		return schedule.getGroupAssignments();
	}

	@Override
	public boolean isItemCompleted() {
		// Returns the stored flag, measured against the item's full demand, instead of asking the
		// inner schedule.
		return itemCompleted;
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		// Sets.union returns an unmodifiable live view: it shows the inner schedule's warnings as
		// they are when read, and a warning in both sets appears once.
		return Sets.union(schedule.getWarnings(), warnings);
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		return schedule.getWorkAssignments();
	}

	@Override
	public int getReleaseTime() {
		return schedule.getReleaseTime();
	}

	@Override
	public String getId() {
		return schedule.getId();
	}

	@Override
	public int getStart() {
		return schedule.getStart();
	}

	@Override
	public int getEnd() {
		return schedule.getEnd();
	}

	@Override
	public int getLength() {
		return schedule.getLength();
	}

	@Override
	public boolean contains(int value) {
		return schedule.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return schedule.getOverlappingInterval(interval);
	}

	@Override
	public String toString() {
		return "TransformedUnstructuredSchedule [schedule=" + schedule + ", itemCompleted=" + itemCompleted
				+ ", warnings=" + warnings + "]";
	}
}
