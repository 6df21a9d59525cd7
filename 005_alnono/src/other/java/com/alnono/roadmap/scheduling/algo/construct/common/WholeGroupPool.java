/*
 * Presents an entire mutable resource group as a pool by handing type, free-slot, schedulable-work
 * and unassigned-work queries straight to the group. Only the earliest-free-slot search is
 * computed here. It starts no earlier than the first constant work slot and then steps through the
 * group's next work slots until no group member has assigned work above RmConstants.MIN_DOUBLE.
 * The sort key is the group's key alone, with no member keys added.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;

import java.util.Map;
import java.util.Set;

/**
 * A mutable resource group in its entirety that does only allow resource assignments to this element.
 *
 */
public class WholeGroupPool extends AbstractMutableResourcePool implements IMutableResourcePool {

    public WholeGroupPool(IMutableResourceGroup resourceGroup) {
        // The superclass gets the group's resource set at construction, while getMutableResources
        // asks the group again on every call.
        super(resourceGroup, resourceGroup.getMutableResources());
    }

    public Set<IMutableResource> getMutableResources() {
        return resourceGroup.getMutableResources();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return resourceGroup.getResourceTypes();
    }

    @Override
    public boolean isFreeWorkSlot(IWorkSlot workSlot) {
        // No strictness check is made here; whether a slot is free is decided entirely by the
        // group.
        return resourceGroup.isFreeWorkSlot(workSlot);
    }

    @Override
    public Map<IMutableResource, Double> getSchedulableWorkInTimeSlot(IWorkSlot slot) {
        return resourceGroup.getSchedulableWorkInTimeSlot(slot);
    }

    public String getSortKey() {
        String groupKey = resourceGroup.getSortKey();

        return groupKey;
    }

    @Override
    public Set<IMutableResource> getResourcesWithUnassignedWork(IWorkSlot workSlot) {
        return resourceGroup.getResourcesWithUnassignedWork(workSlot);
    }

    @Override
    public IWorkSlot getEarliestConstantSlotWithoutAssignment(IWorkSlot earliestSlot) {

        IWorkSlot firstConstantWorkSlot = getFirstConstantWorkSlotWithDefaultPresence();
        if (earliestSlot.getStart() < firstConstantWorkSlot.getStart()) {
            earliestSlot = firstConstantWorkSlot;
        }

        // The member set is fetched from the group anew at each step of the search.
        while (!noAssignments(resourceGroup.getMutableResources(), earliestSlot)) {
            earliestSlot = resourceGroup.getNextWorkSlot(earliestSlot);
        }
        return earliestSlot;
    }

    /**
     * A slot counts as unassigned only if every member's assigned work is at or below
     * RmConstants.MIN_DOUBLE.
     */
    private boolean noAssignments(Set<IMutableResource> mutableResources, IWorkSlot earliestSlot) {
        for (IMutableResource resource : mutableResources) {
            double assignedWorkInWorkSlot = resource.getAssignedWorkInWorkSlot(earliestSlot);
            if (assignedWorkInWorkSlot > RmConstants.MIN_DOUBLE)
                return false;
        }
        return true;
    }

}
