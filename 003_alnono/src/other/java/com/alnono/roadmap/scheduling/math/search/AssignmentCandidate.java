/*
 * A node in the assignment search. It holds the data needed to build an LP problem:
 * availabilities, costs, demands and contributing types. It also carries time indices, the latest
 * time, the chosen combination of resources and an abort flag.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AssignmentCandidate extends ISortable {

	List<Integer> getTimeIndices();
	
	/**
	 * Must sum to at least the total demand, or no LP problem is built.
	 */
	PositivePrimitivesMap<AssignmentResource> getAggregatedAvailabilities();
	
	/**
	 * Becomes the resource weights of the LP problem.
	 */
	PrimitivesMap<AssignmentResource> getResourceCosts();
	
	PositivePrimitivesMap<IResourceType> getDemands();
	
	/**
	 * Every demanded type must appear here for some resource that has an availability.
	 */
	Map<AssignmentResource, Set<IResourceType>> getResourceToContributingTypes();
	
	int getLatestTime();
	
	Set<AssignmentResource> getCombination();
	
	boolean isAbortSearch();
	
}
