/*
 * Restricts a resource pool to a fixed subset of a group's mutable resources, so that every slot
 * query loops over that subset only. The free-slot, schedulable-work and unassigned-work queries
 * each walk the subset. The earliest-free-slot search starts no earlier than the superclass's
 * first constant work slot. It then steps through the group's next work slots until no subset
 * member has assigned work. The sort key appends each member's key to the group's key, in the
 * order RmSortableUtils.sort returns.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmConstants;
import com.alnono.util.RmSortableUtils;

import java.util.Map;
import java.util.Set;

/**
 * A mutable subset selection pool that does only allow resource assignments to its elements.
 *
 */
public class SubsetSelectionPool extends AbstractMutableResourcePool {

    /**
     * Holds the very set passed to the constructor, not a copy, so later changes to that set
     * change what this pool covers.
     */
    private final Set<IMutableResource> mutableResources;

    public SubsetSelectionPool(IMutableResourceGroup resourceGroup, Set<IMutableResource> mutable) {
        super(resourceGroup, mutable);
        this.mutableResources = mutable;
    }

    @Override
    public Set<IMutableResource> getMutableResources() {
        return mutableResources;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        // Types come from the subset's members only, merged by RmSchedulingUtils, not from the
        // whole group.
        return RmSchedulingUtils.getMergedResourceTypes(mutableResources);
    }

    @Override
    public boolean isFreeWorkSlot(IWorkSlot workSlot) {

        // When the superclass reports non-strict work slots, every slot counts as free, whatever
        // is assigned in it.
        if (!isWorkSlotStrict())
            return true;

        for (IMutableResource resource : mutableResources) {
            // One member with assigned work above RmConstants.MIN_DOUBLE is enough to make the
            // slot occupied; amounts at or below that threshold count as no assignment.
            if (resource.getAssignedWorkInWorkSlot(workSlot) > RmConstants.MIN_DOUBLE)
                return false;
        }

        return true;
    }

    @Override
    public Map<IMutableResource, Double> getSchedulableWorkInTimeSlot(IWorkSlot slot) {
        // A new map is built on each call, with an entry for every subset member, even one whose
        // unassigned work is zero.
        Map<IMutableResource, Double> freeWork = Maps.newHashMap();
        for (IMutableResource resource : mutableResources) {
            freeWork.put(resource, resource.getUnassignedWorkInWorkSlot(slot));
        }
        return freeWork;
    }

    @Override
    public Set<IMutableResource> getResourcesWithUnassignedWork(IWorkSlot workSlot) {
        Set<IMutableResource> resources = Sets.newHashSet();

        for (IMutableResource resource : mutableResources) {
            if (resource.hasUnassignedWorkInWorkSlot(workSlot))
                resources.add(resource);
        }

        return resources;
    }

    @Override
    public IWorkSlot getEarliestConstantSlotWithoutAssignment(IWorkSlot earliestSlot) {

        IWorkSlot firstConstantWorkSlot = getFirstConstantWorkSlotWithDefaultPresence();
        // Moves the search start forward to the first constant slot. For example, a requested slot
        // starting at 3 with the first constant slot starting at 5 makes the search begin at 5.
        if (earliestSlot.getStart() < firstConstantWorkSlot.getStart()) {
            earliestSlot = firstConstantWorkSlot;
        }

        // The loop has no step limit. It ends only at a slot where no subset member has work above
        // MIN_DOUBLE, and each step advances by the group's next work slot.
        while (!noAssignments(mutableResources, earliestSlot)) {
            earliestSlot = resourceGroup.getNextWorkSlot(earliestSlot);
        }
        return earliestSlot;
    }

    /**
     * Uses the same threshold test as isFreeWorkSlot but ignores the strictness flag, so the slot
     * search always checks real assignments.
     */
    private boolean noAssignments(Set<IMutableResource> mutableResources, IWorkSlot workSlot) {
        for (IMutableResource resource : mutableResources) {
            double assignedWorkInWorkSlot = resource.getAssignedWorkInWorkSlot(workSlot);
            if (assignedWorkInWorkSlot > RmConstants.MIN_DOUBLE)
                return false;
        }
        return true;
    }

    @Override
    public String getSortKey() {
        String groupKey = resourceGroup.getSortKey();
        // Member keys are appended after the group key, so two subsets of one group get different
        // keys when their members differ.
        for (IMutableResource resource : RmSortableUtils.sort(mutableResources)) {
            groupKey += resource.getSortKey();
        }
        return groupKey;
    }

}
