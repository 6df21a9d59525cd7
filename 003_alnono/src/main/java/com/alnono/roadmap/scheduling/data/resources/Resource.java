/*
 * An immutable work resource that pairs a fixed supply per resource type with an availability
 * function. The type set comes from the keys of the supply map. Every time-related query, covering
 * unassigned work per slot, the first regular time step and whether availability ends positive, is
 * forwarded to the wrapped work slot function. The resource itself stores no slot data.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class Resource implements IWorkResource {

    private final String id;
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceSupplyMap;
    /**
     * Every availability query in this class is answered by this function. The constructor
     * receives it as availabilityFunction.
     */
    private final IWorkSlotFunction workSlotFunction;
    private final String title;

    private final String sortKey;

    /**
     * The title is the only argument that may be null, because it is read only by toString. The
     * id, supply map, function and sort key are checked and throw NullPointerException with a
     * message when null.
     */
    public Resource(String id, ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceSupplyMap,
            IWorkSlotFunction availabilityFunction, String title, String sortKey) {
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
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getTypeSupplies() {
        return resourceSupplyMap;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return resourceSupplyMap.keySet();
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex) {
        return workSlotFunction.getUnassignedWorkInWorkSlot(slotIndex);
    }

    @Override
    public int getFirstRegularTimeStep() {
        return workSlotFunction.getFirstRegularTimeStep();
    }

    /**
     * Unlimited availability is whatever isPositiveEnding of the availability function returns, so
     * this method and isPositiveEnding below always agree.
     */
    @Override
    public boolean isUnlimitedAvailable() {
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
