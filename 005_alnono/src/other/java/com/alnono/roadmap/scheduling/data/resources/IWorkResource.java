package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import javax.annotation.concurrent.Immutable;

/**
 * One resource: its supply per type, its work slots and its sort key.
 */
@Immutable
public interface IWorkResource extends IIdentifiable, IWorkSlotFunction, IHasResourceTypes, ISortable {

    /**
     * Keys are the types this resource supplies. Groups sum these values per type and index
     * resources by these keys.
     */
    IImmutableNonEmptyPosDoubleMap<IResourceType> getTypeSupplies();

    /**
     * Specifies whether this resource delivers always a positive amount of supply. This is necessary to handle endless
     * processing items which would overlap with the ending of resources. Since we model the monotone ending with a
     * quite exact function this has to be specified separately for every resource.
     * 
     * @return <code>true</code> if the resource has an infinite supply and ends always with positive availability,
     *         <code>false</code> if the resource provide a supply and do not finish
     */
    boolean isUnlimitedAvailable();
}
