/*
 * Resource view used by the assignment search: per-slot unassigned work, scheduled-work checks,
 * offered type ids, cost and availability details.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.util.SortableId;

import java.util.Set;

public interface AssignmentResource extends SortableId {

	double getUnassignedWorkInWorkSlot(int timeIndex);

	Set<SortableId> getTypes();

	double getCost();

	boolean isWorkScheduled(int timeIndex);

	boolean isLimitedAvailable();

	int getFirstRegularTimeIndex();
}
