/*
 * Presents a set of work resources as one supplier: per-type supply, work slots via
 * IWorkSlotsDefintion, and an index from type to resources.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IResourceGroup extends IIdentifiable, IWorkSlotsDefintion, IHasResourceTypes, ISortable {
    IImmutableNonEmptyPosDoubleMap<IResourceType> getResourceTypeSupply();

    /**
     * In ResourceGroup, each resource appears under every type it reports.
     */
    Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap();

    Set<IWorkResource> getResources();
}
