/*
 * Stores one slot's solver result as assignment sets keyed by processing item, together with
 * warnings, and answers the solution queries from that map. tryCreateCompleteSolution accepts a
 * work-maximizing result only when the problem judges it complete, and attaches no warnings.
 * create accepts the overbook distribution result and flags every item as overbooked. Both
 * factories turn each variable whose value reaches RmConstants.MIN_VALUE into a
 * FixedSlotWorkAssignmentImpl, and the interval methods delegate to the slot.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmConstants;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class FixedSlotItemsSolutionMapImpl implements FixedSlotItemsSolution {

	private final IWorkSlot slot;
	private final Map<IProcessingItem, Set<FixedSlotWorkAssignment>> workAssignments;
	private final Set<IScheduleWarning> warnings;

	FixedSlotItemsSolutionMapImpl(IWorkSlot workSlot,
			Map<IProcessingItem, Set<FixedSlotWorkAssignment>> workAssignments, Set<IScheduleWarning> warnings) {
		this.slot = workSlot;
		this.workAssignments = workAssignments;
		this.warnings = warnings;
	}

	public Set<IProcessingItem> getProcessingItems() {
		// Items whose every variable fell below the threshold are not keys, so they are missing
		// here even when the problem contains them.
		return workAssignments.keySet();
	}

	public IWorkSlot getWorkSlot() {
		return slot;
	}

	public IResourceGroup getResourceGroup() {
		// Reads the group from an arbitrary key's first resource pool; an empty map makes next()
		// throw NoSuchElementException.
		return workAssignments.keySet().iterator().next().getAssignmentRestriction().getResourcePools().iterator()
				.next().getResourceGroup();
	}

	public Set<FixedSlotWorkAssignment> getWorkAssignments(final String itemId) {
		// Filters the result of getWorkAssignments, which merges the map values again on each
		// call.
		return Sets.filter(getWorkAssignments(), new Predicate<FixedSlotWorkAssignment>() {
			public boolean apply(FixedSlotWorkAssignment fixedSlotWorkAssignment) {
				return itemId.equals(fixedSlotWorkAssignment.getItemId());
			}
		});
	}

	public Set<FixedSlotWorkAssignment> getWorkAssignments() {
		return RmCollectionUtils.getMergedSet(workAssignments.values());
	}

	public Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage(final String itemId, final String stageId) {
		return Sets.filter(getWorkAssignments(), new Predicate<FixedSlotWorkAssignment>() {
			public boolean apply(FixedSlotWorkAssignment fixedSlotWorkAssignment) {
				return itemId.equals(fixedSlotWorkAssignment.getItemId())
						&& stageId.equals(fixedSlotWorkAssignment.getProcessingStage().getId());
			}
		});

	}

	public Set<IScheduleWarning> getWarnings() {
		return warnings;
	}

	public int getStart() {
		return slot.getStart();
	}

	public int getEnd() {
		return slot.getEnd();
	}

	public int getLength() {
		return slot.getLength();
	}

	public boolean contains(int value) {
		return slot.contains(value);
	}

	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return slot.getOverlappingInterval(interval);
	}

	public static Optional<FixedSlotItemsSolution> tryCreateCompleteSolution(MaximizeWorkProblem problem,
			float[] solution) {
		// MaximizeWorkProblem decides completeness; when the check fails, the caller gets absent
		// and no map is built.
		if (problem.isCompleteSolution(solution)) {
			return Optional.<FixedSlotItemsSolution> of(new FixedSlotItemsSolutionMapImpl(problem.getWorkSlot(),
					getWorkAssignmentMap(problem.getWorkDecisionVariables(), solution, problem.getWorkSlot()), Sets
							.<IScheduleWarning> newHashSet()));
		}
		return Optional.absent();
	}

	public static FixedSlotItemsSolutionMapImpl create(DistributeOverbookProblem problem, float[] solution) {
		// Uses the distribution problem's variables, so overbooked copies become assignments
		// beside limited ones. Every item in the problem gets an OverbookedWarning, even items
		// with no overbooked work.
		return new FixedSlotItemsSolutionMapImpl(problem.getWorkSlot(), getWorkAssignmentMap(
				problem.getWorkDecisionVariables(), solution, problem.getWorkSlot()),
				createWarningsForAllItems(problem.getItems()));
	}

	private static Map<IProcessingItem, Set<FixedSlotWorkAssignment>> getWorkAssignmentMap(
			Collection<DecisionVariable> decisionVariables, float[] solution, IWorkSlot workSlot) {
		Map<IProcessingItem, Set<FixedSlotWorkAssignment>> assignmentMap = Maps.newHashMap();
		for (DecisionVariable itemVar : decisionVariables) {
			// Values under RmConstants.MIN_VALUE make no assignment. The solution array is read at
			// each variable's index, so it must be at least as long as the largest index plus one.
			if (solution[itemVar.getIndex()] < RmConstants.MIN_VALUE) {
				continue;
			}
			RmUtils.addToKeyedSets(assignmentMap, itemVar.getProcessingItem(), new FixedSlotWorkAssignmentImpl(
					itemVar, workSlot, solution[itemVar.getIndex()]));
		}
		return assignmentMap;
	}

	private static Set<IScheduleWarning> createWarningsForAllItems(List<IProcessingItem> items) {
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		for (IProcessingItem item : items) {
			warnings.add(new OverbookedWarning(item.getId()));
		}
		return warnings;
	}

}
