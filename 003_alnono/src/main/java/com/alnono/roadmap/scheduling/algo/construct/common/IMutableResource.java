package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.resources.IWorkResource;

/**
 * The normal mutable resource variant.
 * 
 */
public interface IMutableResource extends IWorkResource {

    /**
     * Amounts add up per slot. Calling unassignWork with the same amount returns the slot to its
     * earlier total, up to float rounding.
     */
    void assignWork(final int slotIndex, final float amount);

    void unassignWork(final int slotIndex, final float amount);

    /**
     * 
     * @param slotIndex
     *            a specific work slot
     * @return the amount of work that is assigned in this work slot
     */
    float getAssignedWorkInWorkSlot(final int slotIndex);

    /**
     * In MutableResource this is true when the unassigned work is at least 0.01, the same
     * threshold below which that work reads as zero.
     */
    boolean hasUnassignedWorkInWorkSlot(final int slotIndex);

    /**
     * 
     * @param slotIndex
     *            a work slot to start the search at
     * @return the first work slot after (inclusive) the work slot with the
     *         given slotIndex without any assigned work
     */
    int getFirstWorkSlotWithoutAssignment(final int slotIndex);
}
