/*
 * Turns a finished search solution into concrete per-time-slot resource assignments. For each
 * resource in the solution's resource-to-type amounts, the types are filled greedily across the
 * candidate's time indices in list order. Each slot is capped by the resource's unassigned work
 * there, and all resulting assignments are gathered into one immutable set. Each resource is
 * processed with its own availability bookkeeping, so resources do not affect one another's slots.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidateSolution;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentProblemSolutionImpl implements AssignmentProblemSolution {

	private final ImmutableSet<TemporalResourceAssignment> assignments;

	AssignmentProblemSolutionImpl(final Set<TemporalResourceAssignment> assignments) {
		// Copying means later changes to the caller's set do not reach this instance.
		this.assignments = ImmutableSet.copyOf(assignments);
	}

	@Override
	public Set<TemporalResourceAssignment> getAssignments() {
		return assignments;
	}

	static AssignmentProblemSolutionImpl create(final AssignmentCandidateSolution solution,
			final BoundAssignmentProblem problem) {

		final Set<TemporalResourceAssignment> temporalResourceAssignments = Sets.newHashSet();

		final AssignmentCandidate candidate = solution.getCandidate();
		final List<Integer> timeIndices = candidate.getTimeIndices();

		final Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> resourceToTypeAssignments = solution
				.getResourceToTypeAssignments();
		for (final Entry<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> resourceAssignmentEntry : resourceToTypeAssignments
				.entrySet()) {

			final AssignmentResource resource = resourceAssignmentEntry.getKey();
			final IImmutableNonEmptyPosDoubleMap<SortableId> typeAssignments = resourceAssignmentEntry.getValue();

			final Set<TemporalResourceAssignment> assignments = createTemporalResourceAssignments(resource,
					timeIndices, typeAssignments);
			temporalResourceAssignments.addAll(assignments);
		}

		final AssignmentProblemSolutionImpl instance = new AssignmentProblemSolutionImpl(temporalResourceAssignments);
		return instance;
	}

	/**
	 * Example: take a resource with 4 free in slot 3 and 5 free in slot 4, given type A = 6 and
	 * then B = 2. A gets 4 at slot 3 and 2 at slot 4. B then skips the exhausted slot 3 and takes
	 * 2 at slot 4, leaving 1 there.
	 */
	private static Set<TemporalResourceAssignment> createTemporalResourceAssignments(final AssignmentResource resource,
			final List<Integer> timeIndices, final IImmutableNonEmptyPosDoubleMap<SortableId> typeAssignments) {

		final Set<TemporalResourceAssignment> temporalAssignments = Sets.newHashSet();

		// The list is never shortened; slots used up by earlier types stay in it and are skipped
		// through the non-positive check below.
		List<Integer> openTimeIndices = Lists.newArrayList(timeIndices);

		Map<Integer, Double> availabilities = Maps.newHashMap();

		for (final Entry<SortableId, Double> typeAssignment : RmSortableUtils.getLinkedHashMap(typeAssignments)
				.entrySet()) {

			final SortableId typeId = typeAssignment.getKey();
			double value = typeAssignment.getValue();

			for (final Integer openTimeIndex : openTimeIndices) {

				Double availability = availabilities.get(openTimeIndex);

				if (availability == null) {
					// The first touch of a slot reads the resource; afterwards the map holds what
					// earlier types left.
					availability = resource.getUnassignedWorkInWorkSlot(openTimeIndex);
				}

				final double assignmentValue = Math.min(value, availability);

				if (assignmentValue <= 0d) {
					// resource could not fulfill any more
					continue;
				}

				final TemporalResourceAssignment temporalResourceAssignment = new ResourceAssignmentImpl(resource,
						typeId, assignmentValue, openTimeIndex);
				temporalAssignments.add(temporalResourceAssignment);

				value -= assignmentValue;

				availabilities.put(openTimeIndex, availability - assignmentValue);

				// Stop once this type is covered; if the slots run out first, the remainder simply
				// stays unassigned.
				if (value <= 0d) {
					break;
				}
			}
		}

		return temporalAssignments;
	}
}
