/*
 * A value holder built by AssignmentSolutionCreator, combining the grouped LP assignments with the
 * candidate that produced them.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentCandidateSolutionImpl implements AssignmentCandidateSolution {

	/**
	 * Keyed by resource, with each value mapping type ids to assigned amounts. Resources whose
	 * assignments could not form a non-empty map are absent.
	 */
	private final Map<AssignmentResource, PositivePrimitivesMap<SortableId>> resourceToTypeAssignments;
	private final AssignmentCandidate candidate;

	/**
	 * Both arguments are stored as given, without copying, so later changes to the map would show
	 * through the getter.
	 */
	AssignmentCandidateSolutionImpl(Map<AssignmentResource, PositivePrimitivesMap<SortableId>> resourceToTypeAssignments,
			AssignmentCandidate candidate) {
		this.resourceToTypeAssignments = resourceToTypeAssignments;
		this.candidate = candidate;
	}

	@Override
	public Map<AssignmentResource, PositivePrimitivesMap<SortableId>> getResourceToTypeAssignments() {
		return resourceToTypeAssignments;
	}

	@Override
	public AssignmentCandidate getCandidate() {
		return candidate;
	}

	@Override
	public String toString() {
		return "AssignmentCandidateSolutionImpl [resourceToTypeAssignments=" + resourceToTypeAssignments + ", candidate="
				+ candidate + "]";
	}

}
