/*
 * Mutable view of a resource group. It holds one IMutableResource per resource, keyed by id, and
 * sends definition and work-slot queries to the wrapped IResourceGroup. schedule and unschedule
 * route each work assignment, by its resource id, to the matching mutable resource, which adds or
 * removes that amount in the assignment's slot. The free-slot, free-work and unassigned-resource
 * queries then read back those per-resource assignments. Resources are built and fixed when the
 * group is created and are never added or removed afterwards.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmConstants;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Mutable implementation of a resource group.
 */
@NotThreadSafe
public class MutableResourceGroup implements IMutableResourceGroup {

    private final IResourceGroup wrapped;
    /**
     * Keyed by resource id. This lets schedule and unschedule find the mutable counterpart of the
     * resource named in a work assignment.
     */
    private final BiMap<String, IMutableResource> mutableResources;

    MutableResourceGroup(Set<IMutableResource> mutableResources, IResourceGroup wrapped) {
        // Copying into an ImmutableBiMap fixes the set of resources at construction, so later
        // changes to the passed set do not affect this group.
        this.mutableResources = ImmutableBiMap.copyOf(RmIdentifiableUtils.createIdMap(mutableResources));
        this.wrapped = wrapped;
    }

    @Override
    public Set<IMutableResource> getMutableResources() {
        // Returns the value set of the immutable map, so callers cannot add or remove resources
        // through it.
        return mutableResources.values();
    }

    @Override
    public int getNextWorkSlotStart(int timeStep) {
        return wrapped.getNextWorkSlotStart(timeStep);
    }

    @Override
    public String getId() {
        return wrapped.getId();
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getResourceTypeSupply() {
        return wrapped.getResourceTypeSupply();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return wrapped.getResourceTypes();
    }

    @Override
    public IResourceGroup getDefinition() {
        return wrapped;
    }

    @Override
    public Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap() {
        return wrapped.getTypeToResourceMap();
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int timeStep) {
        return wrapped.getNextValidWorkSlotForReleaseTime(timeStep);
    }

    @Override
    public Set<IWorkResource> getResources() {
        return wrapped.getResources();
    }

    @Override
    public boolean isFreeWorkSlot(IWorkSlot workSlot) {
        // In a non-strict group slots can be shared, so every slot counts as free regardless of
        // assignments.
        if (!isWorkSlotStrict()) {
            return true;
        }

        // In a strict group a slot is free only if no resource has assigned work above MIN_DOUBLE
        // in it. One resource with 0.5 units is enough to make the slot taken.
        for (IMutableResource resource : mutableResources.values()) {
            if (resource.getAssignedWorkInWorkSlot(workSlot) > RmConstants.MIN_DOUBLE) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        return wrapped.getNextWorkSlot(workSlot);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        return wrapped.getWorkSlotsBetween(startTime, endTime);
    }

    @Override
    public boolean isWorkSlotStrict() {
        return wrapped.isWorkSlotStrict();
    }

    @Override
    public Map<IMutableResource, Double> getSchedulableWorkInTimeSlot(IWorkSlot slot) {
        // Builds a new map on each call with every resource's clamped unassigned work, including
        // resources with zero, so callers get a snapshot that later scheduling does not change.
        Map<IMutableResource, Double> freeWork = Maps.newHashMap();
        for (IMutableResource resource : mutableResources.values()) {
            freeWork.put(resource, resource.getUnassignedWorkInWorkSlot(slot));
        }
        return freeWork;
    }

    @Override
    public void schedule(Set<IWorkAssignment> workAssignments) {
        for (IWorkAssignment workAssignment : workAssignments) {
            String resourceId = workAssignment.getResource().getId();
            // An assignment whose resource id is not in this group gets null from the lookup, so
            // the call below throws NullPointerException. Assignments already applied earlier in
            // the loop stay applied.
            IMutableResource mutableResource = mutableResources.get(resourceId);
            IWorkSlot workSlot = workAssignment.getWorkSlot();
            double amount = workAssignment.getAssignedWorkUnits();
            mutableResource.assignWork(workSlot, amount);
        }
    }

    @Override
    public void unschedule(Set<IWorkAssignment> workAssignments) {
        // Mirrors schedule with subtraction, so unscheduling the same set that was scheduled
        // brings each resource's slot back to its previous amount.
        for (IWorkAssignment workAssignment : workAssignments) {
            String resourceId = workAssignment.getResource().getId();
            IMutableResource mutableResource = mutableResources.get(resourceId);
            IWorkSlot workSlot = workAssignment.getWorkSlot();
            double amount = workAssignment.getAssignedWorkUnits();
            mutableResource.unassignWork(workSlot, amount);
        }
    }

    @Override
    public Set<IMutableResource> getResourcesWithUnassignedWork(IWorkSlot workSlot) {
        // Uses each resource's own hasUnassignedWorkInWorkSlot, so a resource with less than
        // MIN_DOUBLE free work is left out. Returns a new set on each call.
        Set<IMutableResource> resources = Sets.newHashSet();
        for (IMutableResource resource : mutableResources.values()) {
            if (resource.hasUnassignedWorkInWorkSlot(workSlot)) {
                resources.add(resource);
            }
        }
        return resources;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        return wrapped.getNextWorkSlotWithFullPresence(timeStep);
    }

    @Override
    public String getSortKey() {
        return wrapped.getSortKey();
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        return wrapped.getWorkSlotWithIndex(slotIndex);
    }

    @Override
    public String toString() {
        return "MutableResourceGroup [wrapped=" + wrapped + "]";
    }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return wrapped.getWorkSlotContainingTimeStep(timeStep);
    }

    /**
     * Creates a new mutable resource group wrapping a given {@link IResourceGroup}.
     * 
     * @param group
     *            the resource group to wrap
     * @return the mutable wrapper
     */
    public static IMutableResourceGroup createMutableResourceGroup(IResourceGroup group) {
        // Wraps each resource definition of the group in a new MutableResource with no
        // assignments, then hands both the wrappers and the group to the constructor.
        Set<IMutableResource> resources = Sets.newHashSet();

        Set<IWorkResource> resourceDefinitions = group.getResources();
        for (IWorkResource resourceDefinition : resourceDefinitions) {
            IMutableResource mutableResource = MutableResource.createInstance(resourceDefinition);
            resources.add(mutableResource);
        }

        IMutableResourceGroup instance = new MutableResourceGroup(resources, group);
        return instance;
    }

}
