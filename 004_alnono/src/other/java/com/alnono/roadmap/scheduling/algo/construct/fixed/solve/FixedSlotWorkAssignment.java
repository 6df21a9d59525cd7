/*
 * Describes one share of work placed in a fixed slot: the item, stage, resource, resource type and
 * group it belongs to, and how many work units it holds. The slot's interval is exposed through
 * ITemporarlyActive.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

public interface FixedSlotWorkAssignment extends ITemporarlyActive
{
    String getItemId();

    IWorkResource getResource();

    IResourceType getResourceType();

    IWorkSlot getWorkSlot();

    float getAssignedWorkUnits();

    IProcessingStage getProcessingStage();

    IResourceGroup getResourceGroup();
}
