/*
 * Gives the combined result over all fixed slots. It offers the per-slot solutions, lookups by
 * item id for the item's slot, interval, assignments (overall or per stage) and warnings, and
 * lookups by group id for assignments and the resource group.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

public interface FixedSlotsAssignmentSolution
{
    Set<FixedSlotWorkAssignment> getAssignmentsForGroup( String groupId );

    Set<FixedSlotItemsSolution> getSlotSolutions();

    Set<IProcessingItem> getProcessingItems();

    IIntegerInterval getInterval( String itemId );

    Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage( String itemId, String stageId );

    IWorkSlot getWorkSlot( String itemId );

    IResourceGroup getResourceGroup( String groupId );

    Set<FixedSlotWorkAssignment> getWorkAssignments( String itemId );

    Set<IScheduleWarning> getWarningsForItem( String itemId );
}
