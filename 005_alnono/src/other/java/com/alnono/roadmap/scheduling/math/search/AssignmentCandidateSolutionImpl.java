/*
 * Holds the result that AssignmentSolutionCreator builds: the per-resource type assignments and
 * the candidate they were computed for. The getters return both unchanged.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.SortableId;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentCandidateSolutionImpl implements AssignmentCandidateSolution {

	private final Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> resourceToTypeAssignments;
	private final AssignmentCandidate candidate;

	 /**
	  * Stores both references as given, without copying or null checks. AssignmentSolutionCreator
	  * checks the candidate for null and passes in a map that it does not keep.
	  */
	 AssignmentCandidateSolutionImpl(Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> resourceToTypeAssignments,
			AssignmentCandidate candidate) {
		super();
		this.resourceToTypeAssignments = resourceToTypeAssignments;
		this.candidate = candidate;
	}

	@Override
	public Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> getResourceToTypeAssignments() {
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
