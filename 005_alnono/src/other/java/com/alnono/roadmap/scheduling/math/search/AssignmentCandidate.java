/*
 * Declares what a search candidate exposes: time indices, aggregated availabilities per resource,
 * resource costs, demands by type id, which types each resource contributes to, a latest time, the
 * resource combination, and a flag that asks the search to abort.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AssignmentCandidate extends ISortable {

	List<Integer> getTimeIndices();

	Map<AssignmentResource, Double> getAggregatedAvailabilities();

	IImmutableNonEmptyPosDoubleMap<AssignmentResource> getResourceCosts();

	IImmutableNonEmptyPosDoubleMap<SortableId> getDemands();

	Map<AssignmentResource, Set<SortableId>> getResourceToContributingTypes();

	int getLatestTime();

	Set<AssignmentResource> getCombination();

	boolean isAbortSearch();
}
