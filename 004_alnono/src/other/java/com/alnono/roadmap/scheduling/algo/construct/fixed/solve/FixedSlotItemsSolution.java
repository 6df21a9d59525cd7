/*
 * Read view of a fixed-slot result for one work slot and resource group: the items placed there,
 * their work assignments and any warnings, plus the temporary-activity contract it extends.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

public interface FixedSlotItemsSolution extends ITemporarlyActive {
	Set<IProcessingItem> getProcessingItems();

	IWorkSlot getWorkSlot();

	IResourceGroup getResourceGroup();

	Set<FixedSlotWorkAssignment> getWorkAssignments(String itemId);

	/**
	 * Returns all assignments, regardless of item.
	 */
	Set<FixedSlotWorkAssignment> getWorkAssignments();

	/**
	 * Narrows the item's assignments further to one processing stage.
	 */
	Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage(String itemId, String stageId);

	Set<IScheduleWarning> getWarnings();
}
