/*
 * Describes one work resource by an id, a per-type supply map and a work-slot function. Supply and
 * type queries read the supply map. Every availability query is forwarded to the wrapped function,
 * including isUnlimitedAvailable. The title appears only in toString, and the sort key is returned
 * for ordering.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * This class represents a generic resource. Allowed resources are uniquely identified by their id
 */
@Immutable
public class Resource implements IWorkResource {

    private final String id;
    private final IWorkSlotFunction workSlotFunction;
    private final IImmutableNonEmptyPosDoubleMap<IResourceType> resourceSupplyMap;
    private final String title;
    private final String sortKey;

    public Resource(String id, IImmutableNonEmptyPosDoubleMap<IResourceType> resourceSupplyMap,
            IWorkSlotFunction availabilityFunction, String title, String sortKey) {
        // Id, supply map, availability function and sort key are required. The title is not
        // checked and prints as null in toString when absent.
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
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getTypeSupplies() {
        return resourceSupplyMap;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        // The types are the supply map's keys, so the resource offers exactly the types it has
        // supply entries for. ResourceGroupFactory indexes resources by this set.
        return resourceSupplyMap.keySet();
    }

    @Override
    public double getUnassignedWorkInWorkSlot(IWorkSlot workSlot) {
        // Remaining work in a slot is computed entirely by the wrapped function.
        return workSlotFunction.getUnassignedWorkInWorkSlot(workSlot);
    }

    @Override
    public int getFirstRegularTimeStep() {
        return workSlotFunction.getFirstRegularTimeStep();
    }

    @Override
    public boolean isUnlimitedAvailable() {
        // Reads the function's positive-ending flag, so this and isPositiveEnding always return
        // the same value.
        return workSlotFunction.isPositiveEnding();
    }

    @Override
    public boolean isPositiveEnding() {
        return workSlotFunction.isPositiveEnding();
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }
    
    @Override
    public String toString() {
        return "Resource [id=" + id + ", title=" + title + "]";
    }

}
