package com.alnono.roadmap.scheduling.math;

import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.SortableId;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

public interface BoundAssignmentProblem {

	Set<AssignmentResource> getSkilledResources();

	/**
	 * Limit in the number of resources which is allowed to be involved within one solution.
	 * 
	 * @return maximum number of resources
	 */
	int getMaxResources();

	/**
	 * The time in which the search also has to assess. This is the set of integers between the earliest start index and
	 * some upper limit.
	 * 
	 * @return the earliest and latest time
	 */
	IIntegerInterval getTimeInterval();

	/**
	 * Demanded amount per type id.
	 */
	IImmutableNonEmptyPosDoubleMap<SortableId> getDemand();

	/**
	 * Returns the resource registered for the given type id.
	 */
	AssignmentResource getSkilledResource(SortableId typeId);

}
