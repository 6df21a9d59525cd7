/*
 * Pairs a search candidate with the assignments found for it, where each resource maps type ids to
 * an amount.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.SortableId;

import java.util.Map;

public interface AssignmentCandidateSolution {
	Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> getResourceToTypeAssignments();

	AssignmentCandidate getCandidate();
}
