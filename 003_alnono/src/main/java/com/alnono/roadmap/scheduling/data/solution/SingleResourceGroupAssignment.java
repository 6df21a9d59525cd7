/*
 * Bundles the work assignments of one resource group with one time interval that spans them and
 * the set of work slots they use. The constructor is private, so instances come only from the
 * static factories. createInstanceFromAssignment turns an assignment-problem solution into
 * WorkAssignment objects and passes them to tryCreateInstance. tryCreateInstance derives the
 * interval and slot set, and merge combines two existing instances. The interval methods (start,
 * end, length, contains, overlap) all delegate to the stored span, not to the individual slots.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.IGroupActivitySchedulingProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.math.AssignmentProblemSolution;
import com.alnono.roadmap.scheduling.math.TemporalResourceAssignment;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Set;

public class SingleResourceGroupAssignment implements ISingleResourceGroupAssignment {

	private static final Log LOGGER = Log.with(SingleResourceGroupAssignment.class);
	private final Set<IWorkAssignment> assignments;
	/**
	 * Covers every assignment as one span, so interval queries may answer true for gaps between
	 * assignments.
	 */
	private final IIntegerInterval activeInterval;
	private final Set<IWorkSlot> workSlots;

	private SingleResourceGroupAssignment(Set<IWorkAssignment> assignments, IIntegerInterval activeInterval,
			Set<IWorkSlot> workSlots) {
		this.assignments = assignments;
		this.activeInterval = activeInterval;
		this.workSlots = workSlots;
	}

	@Override
	public int getEnd() {
		return activeInterval.getEnd();
	}

	@Override
	public int getStart() {
		return activeInterval.getStart();
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		return assignments;
	}

	@Override
	public int getLength() {
		return activeInterval.getLength();
	}

	@Override
	public boolean contains(int value) {
		return activeInterval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return activeInterval.getOverlappingInterval(interval);
	}

	@Override
	public Set<IWorkSlot> getUsedWorkSlots() {
		return workSlots;
	}

	/**
	 * Creates a new instance from a set of work assignments if possible. It is
	 * possible if the set of work assignments is not empty.
	 * 
	 * @param workAssignments
	 *            The set of work assignments to create an instance for. The
	 *            interval of the instance is the merge of their intervals.
	 * @return The newly created instance or absent if the set is empty.
	 */
	public static Optional<ISingleResourceGroupAssignment> tryCreateInstance(Set<IWorkAssignment> workAssignments) {
		LogUtil.debugCollection(LOGGER, "try create for work assignments: %s", workAssignments);
		// Returning absent here means getMergedIntervals is only reached with at least one
		// assignment, and no instance exists without an interval.
		if (workAssignments.isEmpty()) {
			LogUtil.debug(LOGGER, "no work assignments");
			return Optional.absent();
		}
		IIntegerInterval interval = RmUtils.getMergedIntervals(workAssignments);
		// A hash set keeps one entry per slot, so two resources working in the same slot add that
		// slot only once.
		Set<IWorkSlot> slots = Sets.newHashSet();
		for (IWorkAssignment assignment : workAssignments) {
			slots.add(assignment.getWorkSlot());
		}
		// The caller's set is stored by reference, so later changes to it show through
		// getWorkAssignments.
		ISingleResourceGroupAssignment instance = new SingleResourceGroupAssignment(workAssignments, interval, slots);
		LogUtil.debug(LOGGER, "created instancce: %s", instance);
		return Optional.<ISingleResourceGroupAssignment> of(instance);
	}

	/**
	 * Does not check for compatibility, just merges the assignments.
	 * 
	 * @return A new instance whose start is the minimum of the two starts and
	 *         end is the maximum of the two ends
	 */
	public static SingleResourceGroupAssignment merge(ISingleResourceGroupAssignment assignment1,
			ISingleResourceGroupAssignment assignment2) {
		// Guava's union is a view over both inputs, so an assignment present in both counts once
		// and later changes to either input show through.
		Set<IWorkAssignment> mergedAssignments = Sets.union(assignment1.getWorkAssignments(),
				assignment2.getWorkAssignments());

		// The span fills any gap: merging instances spanning [0,2] and [5,7] gives [0,7], so
		// contains(3) is true although no assignment covers 3.
		IIntegerInterval mergedInterval = new IntegerInterval(Math.min(assignment1.getStart(), assignment2.getStart()),
				Math.max(assignment1.getEnd(), assignment2.getEnd()));
		Set<IWorkSlot> mergedWorkSlots = Sets.union(assignment1.getUsedWorkSlots(), assignment2.getUsedWorkSlots());
		SingleResourceGroupAssignment merged = new SingleResourceGroupAssignment(mergedAssignments, mergedInterval,
				mergedWorkSlots);
		return merged;
	}

	public static ISingleResourceGroupAssignment createInstanceFromAssignment(AssignmentProblemSolution solution,
			IGroupActivitySchedulingProblem problem) {
		Set<TemporalResourceAssignment> assignments = solution.getAssignments();
		Set<IWorkAssignment> workAssignments = Sets.newHashSet();
		String itemId = problem.getItemId();
		IResourceGroup resourceGroup = problem.getResourceGroup();

		IProcessingStage stage = problem.getActivity().getProcessingStage();
		for (TemporalResourceAssignment assignment : assignments) {
			// The resource is looked up by id in the problem, and the time index picks the slot
			// from the group, so each assignment refers to the problem's own objects.
			IWorkResource workResource = problem.getResource(assignment.getResource().getId());
			IWorkAssignment workAssignment = new WorkAssignment(itemId, resourceGroup.getWorkSlotWithIndex(assignment
					.getTimeIndex()), stage, resourceGroup, workResource, problem.getType(assignment.getTypeId()
					.getId()), assignment.getValue(), problem.getProjectEpisode());
			workAssignments.add(workAssignment);
		}
		// An empty solution yields no work assignments, so get() on the absent result throws
		// IllegalStateException instead of returning absent.
		return tryCreateInstance(workAssignments).get();
	}
}
