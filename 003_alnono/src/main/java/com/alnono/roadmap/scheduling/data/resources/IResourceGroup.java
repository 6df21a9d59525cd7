/*
 * Contract for an immutable group of work resources that also answers work slot queries, which is
 * why it extends WorkSlotsDefinition. It exposes the member resources, the supply per resource
 * type and which resources serve each type.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IResourceGroup extends IIdentifiable, WorkSlotsDefinition, IHasResourceTypes, ISortable {

	ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getResourceTypeSupply();

	Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap();

    Set<IWorkResource> getResources();

}
