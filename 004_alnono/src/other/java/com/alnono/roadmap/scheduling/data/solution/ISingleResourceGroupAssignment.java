/*
 * Describes the time span, the work assignments and the work slots that one resource group uses.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.group.IWorkSlot;

import java.util.Set;

public interface ISingleResourceGroupAssignment extends ITemporarlyActive
{
    Set<IWorkAssignment> getWorkAssignments();

    Set<IWorkSlot> getUsedWorkSlots();
}
