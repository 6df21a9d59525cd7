/*
 * Declares the schedule of an aggregated work package that may spread over several resource
 * groups. It exposes one single-group assignment per involved group, the work slots used in each
 * processing stage, a completion flag, and the warnings raised while scheduling the item.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

import java.util.Map;
import java.util.Set;

public interface IUnstructuredItemSchedule extends IItemSchedule
{
    Set<IResourceGroup> getInvolvedResourceGroups();

    ISingleResourceGroupAssignment getWorkAssignmentsForGroup(IResourceGroup group);

    Map<IProcessingStage, Set<IWorkSlot>> getStageToWorkSlotsMap();

    IAggregatedWorkPackage getAggregatedWorkPackage();

    Map<IResourceGroup, ISingleResourceGroupAssignment> getGroupAssignments();

    boolean isItemCompleted();

    Set<IScheduleWarning> getWarnings();
}
