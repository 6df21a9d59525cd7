package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
/**
 * a resource that provides work supply for a set of resource types and that is temporarily available as a work slot function
 */
public interface IWorkResource extends IIdentifiable, IWorkSlotFunction, IHasResourceTypes, ISortable {

	/**
	 * Supply per resource type that this resource provides. Its keys are the resource's types.
	 */
	ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getTypeSupplies();

	/**
	 * Resource reads this from its availability function's positive-ending flag, so it always
	 * equals isPositiveEnding there.
	 */
	boolean isUnlimitedAvailable();

}
