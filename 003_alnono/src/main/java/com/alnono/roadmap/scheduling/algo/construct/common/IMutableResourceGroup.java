/*
 * Extends a resource group with its mutable resources, the underlying group definition and queries
 * about which slots are free or still have unassigned work. Fixed-slot assignments can be
 * scheduled or unscheduled on it as a whole set.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotWorkAssignment;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.util.collection.MutablePositivePrimitivesMap;

import java.util.Set;

/**
 * A general interface for resource groups.
 * 
 * 
 */
public interface IMutableResourceGroup extends IResourceGroup {

	Set<IMutableResource> getMutableResources();

	IResourceGroup getDefinition();

	boolean isFreeWorkSlot(final int slotIndex);

	/**
	 * Schedules all assignments on this.
	 * 
	 */
	void schedule(Set<? extends FixedSlotWorkAssignment> assignments);

	/**
	 * Unschedules all assignments on this.
	 * 
	 */
	void unschedule(Set<? extends FixedSlotWorkAssignment> assignments);

	/**
	 * Per-slot map from resources to the work they still have unassigned.
	 */
	MutablePositivePrimitivesMap<IMutableResource> getSchedulableWorkInTimeSlot(final int slotIndex);

	Set<IMutableResource> getResourcesWithUnassignedWork(final int slotIndex);

}
