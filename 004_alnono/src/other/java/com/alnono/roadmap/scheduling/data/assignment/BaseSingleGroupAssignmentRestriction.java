/*
 * Shared base for restrictions tied to one resource group, holding the group and an optional work
 * slot index for subclasses that supply the pool logic.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;

import java.util.Set;

abstract class BaseSingleGroupAssignmentRestriction implements AssignmentRestriction {

    protected final IResourceGroup resourceGroup;
    private final Optional<Integer> workSlotIndex;

    BaseSingleGroupAssignmentRestriction(IResourceGroup resourceGroup) {
        this.resourceGroup = Preconditions.checkNotNull(resourceGroup);
        this.workSlotIndex = Optional.absent();
    }

    /**
     * A negative index fails with IllegalArgumentException, while the one-argument constructor
     * leaves the index absent.
     */
    BaseSingleGroupAssignmentRestriction(int workSlotIndex, IResourceGroup resourceGroup) {
        this.resourceGroup = Preconditions.checkNotNull(resourceGroup);
        Preconditions.checkArgument(workSlotIndex >= 0);
        this.workSlotIndex = Optional.of(workSlotIndex);
    }

    @Override
    public Optional<Integer> getWorkSlotIndex() {
        return workSlotIndex;
    }

    /**
     * Builds a fresh one-element set on each call, so callers may change it without touching this
     * object.
     */
    @Override
    public Set<String> getResourceGroupIds() {
        return Sets.newHashSet(resourceGroup.getId());
    }
}
