/*
 * Adapts a fixed-slot solver assignment to IWorkAssignment by pairing it with the episode that
 * takes it. Every getter except getProjectEpisode reads from the wrapped assignment. Equality and
 * hashing combine both fields, so one solver assignment paired with two different episodes gives
 * two unequal values.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotWorkAssignment;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.function.IIntegerInterval;

import javax.annotation.concurrent.Immutable;

/**
 * A fixed slot assignment of the solver, placed in the episode whose schedule takes it.
 */
@Immutable
class TransformedWorkAssignment implements IWorkAssignment {

	/**
	 * Must not be null: equals calls its equals method directly.
	 */
	private final FixedSlotWorkAssignment assignment;
	/**
	 * Only source of getProjectEpisode; a null episode is tolerated by equals and hashCode.
	 */
	private final IEpisode episode;

	TransformedWorkAssignment(FixedSlotWorkAssignment assignment, IEpisode episode) {
		this.assignment = assignment;
		this.episode = episode;
	}

	@Override
	public IEpisode getProjectEpisode() {
		return episode;
	}

	/**
	 * From here to getOverlappingInterval each method passes straight through to the wrapped
	 * assignment, interval start, end and length included.
	 */
	@Override
	public String getItemId() {
		return assignment.getItemId();
	}

	@Override
	public IWorkResource getResource() {
		return assignment.getResource();
	}

	@Override
	public IResourceType getResourceType() {
		return assignment.getResourceType();
	}

	@Override
	public IWorkSlot getWorkSlot() {
		return assignment.getWorkSlot();
	}

	@Override
	public float getAssignedWorkUnits() {
		return assignment.getAssignedWorkUnits();
	}

	@Override
	public IProcessingStage getProcessingStage() {
		return assignment.getProcessingStage();
	}

	@Override
	public IResourceGroup getResourceGroup() {
		return assignment.getResourceGroup();
	}

	@Override
	public int getStart() {
		return assignment.getStart();
	}

	@Override
	public int getEnd() {
		return assignment.getEnd();
	}

	@Override
	public int getLength() {
		return assignment.getLength();
	}

	@Override
	public boolean contains(int value) {
		return assignment.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return assignment.getOverlappingInterval(interval);
	}

	@Override
	public int hashCode() {
		// Hashes both fields, matching the fields equals compares.
		return Objects.hashCode(assignment, episode);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also turns a null argument into false.
		if (!(obj instanceof TransformedWorkAssignment)) {
			return false;
		}
		TransformedWorkAssignment other = (TransformedWorkAssignment) obj;
		// Equal only when the solver assignments are equal and the episodes are equal or both
		// null.
		return assignment.equals(other.assignment) && Objects.equal(episode, other.episode);
	}

	@Override
	public String toString() {
		return "TransformedWorkAssignment [assignment=" + assignment + ", episode=" + episode + "]";
	}
}
