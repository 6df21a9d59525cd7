/*
 * Adapts a fixed-slot result to ISingleResourceGroupAssignment. The create factory wraps each
 * FixedSlotWorkAssignment in a TransformedWorkAssignment tied to the given episode. Every interval
 * method (start, end, length, contains and overlap) delegates to the single work slot that the
 * assignment uses.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotWorkAssignment;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

class TransformedGroupAssignment implements ISingleResourceGroupAssignment {

	private final Set<IWorkAssignment> workAssignments;
	/**
	 * The single slot that answers every interval query, so the group's extent is exactly this
	 * slot's extent.
	 */
	private final IWorkSlot workSlot;

	static TransformedGroupAssignment create(Set<FixedSlotWorkAssignment> assignments, IWorkSlot workSlot, IEpisode episode) {
		return new TransformedGroupAssignment(transform(assignments, episode), workSlot);
	}

	private static Set<IWorkAssignment> transform(Set<FixedSlotWorkAssignment> assignments, IEpisode episode) {
		Set<IWorkAssignment> transformed = Sets.newHashSet();
		// An empty input gives an empty assignment set, while the work slot still defines the
		// interval.
		for (FixedSlotWorkAssignment assignment : assignments) {
			transformed.add(new TransformedWorkAssignment(assignment, episode));
		}

		return transformed;
	}

	TransformedGroupAssignment(Set<IWorkAssignment> workAssignments, IWorkSlot workSlot) {
		this.workAssignments = workAssignments;
		this.workSlot = workSlot;
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		// Hands out the set built by transform itself rather than a copy, so changes made by a
		// caller reach this object.
		return workAssignments;
	}

	@Override
	public Set<IWorkSlot> getUsedWorkSlots() {
		// Builds a new one-element set on each call, so changes made by a caller do not affect
		// this object.
		return Sets.newHashSet(workSlot);
	}

	@Override
	public int getStart() {
		return workSlot.getStart();
	}

	@Override
	public int getEnd() {
		return workSlot.getEnd();
	}

	@Override
	public int getLength() {
		return workSlot.getLength();
	}

	@Override
	public boolean contains(int value) {
		return workSlot.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return workSlot.getOverlappingInterval(interval);
	}

}
