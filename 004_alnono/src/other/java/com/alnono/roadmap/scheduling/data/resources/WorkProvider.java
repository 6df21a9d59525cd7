/*
 * Declares the two per-slot work queries: unassigned work and restricted availability.
 */
package com.alnono.roadmap.scheduling.data.resources;

public interface WorkProvider
{

	float getUnassignedWorkInWorkSlot(int workSlotIndex);
	float getRestrictedAvailability(int slot);
}
