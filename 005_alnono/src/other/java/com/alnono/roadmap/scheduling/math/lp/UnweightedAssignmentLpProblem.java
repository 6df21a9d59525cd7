/*
 * Describes an assignment problem as indexed variables, type demands that the transformer enforces
 * exactly, and resource availabilities that act as caps. The index maps link each type or resource
 * to its variable positions.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public interface UnweightedAssignmentLpProblem {

	int getVariableCount();

	BiMap<SortableId, Set<Integer>> getTypeIndices();

	BiMap<AssignmentResource, Set<Integer>> getResourceIndices();

	SortedMap<SortableId, Double> getDemand();

	SortedMap<AssignmentResource, Double> getSortedAvailabilityLimits();

	List<LpAssignmentVariable> getVariables();
}
