/*
 * A source of the unassigned work left in a slot, looked up by slot index.
 */
package com.alnono.roadmap.scheduling.data.resources;

public interface WorkProvider {

    float getUnassignedWorkInWorkSlot(int slotIndex);

}
