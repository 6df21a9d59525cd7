/*
 * Combines an identifier, a map of resource-type supplies, a title and a sort key with a work-slot
 * function, and hands every workload question to that function. Resource types are the supply
 * map's keys. isUnlimitedAvailable and isPositiveEnding both return the work-slot function's
 * positive-ending flag.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * This is an immutable (resource definition) resource.
 */
@Immutable
public class Resource implements IWorkResource
{

	private final String id;
	private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceSupplyMap;
	private final IWorkSlotFunction workSlotFunction;
	private final String title;
	private final String sortKey;

	public Resource(String id, ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceSupplyMap,
			IWorkSlotFunction availabilityFunction, String title, String sortKey)
	{
		// Only the title may be null; it is used solely in toString.
		Preconditions.checkNotNull(id, "multi resource id must not be null");
		Preconditions.checkNotNull(resourceSupplyMap, "resource supply must not be null");
		Preconditions.checkNotNull(availabilityFunction, "availability function must not be null");
		Preconditions.checkNotNull(sortKey, "the sort key must not be null");
		this.id = id;
		this.resourceSupplyMap = resourceSupplyMap;
		this.workSlotFunction = availabilityFunction;
		this.title = title;
		this.sortKey = sortKey;
	}

	@Override
	public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getTypeSupplies()
	{
		return resourceSupplyMap;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public Set<IResourceType> getResourceTypes()
	{
		return resourceSupplyMap.keySet();
	}

	@Override
	public float getUnassignedWorkInWorkSlot(int slotIndex)
	{
		return workSlotFunction.getUnassignedWorkInWorkSlot(slotIndex);
	}

	@Override
	public float getRestrictedAvailability(int slotIndex)
	{
		return workSlotFunction.getRestrictedAvailability(slotIndex);
	}

	@Override
	public int getFirstRegularTimeStep()
	{
		return workSlotFunction.getFirstRegularTimeStep();
	}

	@Override
	public boolean isUnlimitedAvailable()
	{
		// Reuses the positive-ending flag, so a resource counts as unlimited exactly when its
		// work-slot function is positive-ending.
		return workSlotFunction.isPositiveEnding();
	}

	@Override
	public boolean isAvailableInWorkSlot(int slotIndex)
	{
		// A slot counts as available only when at least 0.01 unassigned work is left, so a small
		// float remainder such as 0.005 counts as unavailable. Restricted slots in a
		// StepWiseWorkSlotFunction report 0 and are therefore unavailable.
		return workSlotFunction.getUnassignedWorkInWorkSlot(slotIndex) >= 0.01F;
	}

	@Override
	public boolean isPositiveEnding()
	{
		return workSlotFunction.isPositiveEnding();
	}

	@Override
	public String getSortKey()
	{
		return sortKey;
	}

	@Override
	public String toString()
	{
		return "Resource [id=" + id + ", title=" + title + "]";
	}
}
