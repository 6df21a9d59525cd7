package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

/**
 * Some kind of resource that has a workload function.
 */
@Immutable
public interface IWorkResource extends IIdentifiable, IWorkSlotFunction, IHasResourceTypes, ISortable
{


	/**
	 * Supply per resource type, held in a non-empty map of positive values.
	 */
	ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getTypeSupplies();

	/**
	 * @return <code>true</code>, iff the resource is available with some
	 *         workload in an unlimited time period (including infinite time
	 *         periods).
	 */
	boolean isUnlimitedAvailable();

	/**
	 * In Resource this needs at least 0.01 unassigned work in the slot.
	 */
	boolean isAvailableInWorkSlot(int workSlot);

}
