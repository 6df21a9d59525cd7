/*
 * The result of solving one candidate's LP: the amount assigned per resource and per type id,
 * paired with that candidate.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Map;

public interface AssignmentCandidateSolution {

	Map<AssignmentResource, PositivePrimitivesMap<SortableId>> getResourceToTypeAssignments();

	AssignmentCandidate getCandidate();

}
