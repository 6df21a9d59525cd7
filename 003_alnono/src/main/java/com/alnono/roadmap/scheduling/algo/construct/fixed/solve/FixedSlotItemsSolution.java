/*
 * Result of solving one fixed work slot: the assigned items, the slot and resource group,
 * assignments queried overall, per item or per item and stage, and warnings, plus the slot's time
 * interval through ITemporarlyActive.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

public interface FixedSlotItemsSolution extends ITemporarlyActive {

	Set<IProcessingItem> getProcessingItems();

	IWorkSlot getWorkSlot();

	IResourceGroup getResourceGroup();

	Set<FixedSlotWorkAssignment> getWorkAssignments(String itemId);

	Set<FixedSlotWorkAssignment> getWorkAssignments();

	Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage(final String itemId, final String stageId);

	Set<IScheduleWarning> getWarnings();

}
