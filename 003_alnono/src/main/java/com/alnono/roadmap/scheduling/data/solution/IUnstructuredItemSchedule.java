/*
 * Schedule of an unstructured item, split into per resource group assignments, with the work slots
 * used per processing stage, the aggregated scheduled work, a completion flag and warnings.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

import java.util.Map;
import java.util.Set;

public interface IUnstructuredItemSchedule extends IItemSchedule {

	Set<IResourceGroup> getInvolvedResourceGroups();

	ISingleResourceGroupAssignment getWorkAssignmentsForGroup(IResourceGroup resourceGroup);

	Map<IProcessingStage, Set<IWorkSlot>> getStageToWorkSlotsMap();

	/**
	 * Its positive type amounts are subtracted from the item's demand when unscheduled work is
	 * computed.
	 */
	IAggregatedWorkPackage getAggregatedWorkPackage();

	Map<IResourceGroup, ISingleResourceGroupAssignment> getGroupAssignments();

	boolean isItemCompleted();

	Set<IScheduleWarning> getWarnings();

}
