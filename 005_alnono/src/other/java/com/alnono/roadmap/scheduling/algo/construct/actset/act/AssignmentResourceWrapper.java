/*
 * Presents one mutable resource to the math assignment layer through the AssignmentResource
 * interface. It translates the integer time indices used there into work slots of the given
 * work-slot definition before asking the resource about assigned or unassigned work. Resource
 * types are turned once into SortableIds at creation, and a fixed cost is stored. Id, sort key and
 * availability are passed straight through to the wrapped resource.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.SortableIdImpl;

import java.util.Set;

public class AssignmentResourceWrapper implements AssignmentResource {

    private final IMutableResource resource;
    private final IWorkSlotsDefintion workSlotsDefinition;
    /**
     * Ids of the resource's types, built once by convert so the math layer compares SortableIds
     * instead of IResourceType objects.
     */
    private final Set<SortableId> types;
    /**
     * Fixed cost given at creation and returned by getCost.
     */
    private final double cost;

    private AssignmentResourceWrapper(IMutableResource resource,
            IWorkSlotsDefintion workSlotsDefinition,
            Set<SortableId> types,
            double cost) {
        super();
        this.resource = resource;
        this.workSlotsDefinition = workSlotsDefinition;
        this.types = types;
        this.cost = cost;
    }

    @Override
    public String getId() {
        return resource.getId();
    }

    @Override
    public String getSortKey() {
        return resource.getSortKey();
    }

    @Override
    public double getUnassignedWorkInWorkSlot(int timeIndex) {
        // The time index is a work-slot index, not a time step: it is first resolved to the slot
        // with that index.
        return resource.getUnassignedWorkInWorkSlot(workSlotsDefinition.getWorkSlotWithIndex(timeIndex));
    }

    @Override
    public boolean isWorkScheduled(int timeIndex) {
        // A slot counts as scheduled only when strictly positive work is assigned there; zero
        // assigned work reads as free.
        return resource.getAssignedWorkInWorkSlot(workSlotsDefinition.getWorkSlotWithIndex(timeIndex))>0;
    }

    @Override
    public Set<SortableId> getTypes() {
        return types;
    }

    @Override
    public double getCost() {
        return cost;
    }

    /**
     * The weight argument is not stored; only cost reaches the instance.
     */
    public static AssignmentResourceWrapper createInstance(double weight,
            IWorkSlotsDefintion workSlotsDefinition,
            IMutableResource resource,
            double cost) {
        Set<SortableId> typeIds = convert(resource.getResourceTypes());
        AssignmentResourceWrapper instance =
                new AssignmentResourceWrapper(resource,
                        workSlotsDefinition,
                        typeIds,
                        cost);
        return instance;
    }

    /**
     * Builds a new HashSet, so ids that compare equal collapse into one entry.
     */
    private static Set<SortableId> convert(Set<IResourceType> resourceTypes) {
        Set<SortableId> ids = Sets.newHashSet();
        for (IResourceType type : resourceTypes) {
            ids.add(SortableIdImpl.create(type));
        }
        return ids;
    }

    @Override
    public boolean isLimitedAvailable() {
        return !resource.isUnlimitedAvailable();
    }

    /**
     * Converts the resource's first regular time step into the index of the work slot that
     * contains it, the same index space used by the other time-index methods.
     */
    @Override
    public int getFirstRegularTimeIndex() {
        return workSlotsDefinition.getWorkSlotContainingTimeStep(
                resource.getFirstRegularTimeStep())
                .getIndex();
    }

}
