package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

/**
 * Immutable representation of a work part of a processing item.
 * 
 */
public interface FixedSlotWorkAssignment extends ITemporarlyActive {
    /**
     * @return id of the {@link IProcessingItem} that this work assignment is
     *         for.
     */
    public String getItemId();

    /**
     * @return a resource that has been assigned to a {@link IProcessingItem}.
     */
    public IWorkResource getResource();

    /**
     * @return resource type linked to the {@link IProcessingStage} and
     *         {@link IWorkResource} for this assignment.
     */
    public IResourceType getResourceType();

    /**
     * @return extracted work slot used for this assignment.
     */
    public IWorkSlot getWorkSlot();

    /**
     * @return amount of worked performed
     */
    public float getAssignedWorkUnits();

    /**
     * @return stage in which this work assignment is performed.
     */
    public IProcessingStage getProcessingStage();

    /**
     * @return resource group that this assignment is a part of.
     */
    public IResourceGroup getResourceGroup();
}
