/*
 * Restricts an assignment to one resource group taken as a whole, optionally tied to a work slot
 * index. During construction, filterMutableResourcePools finds the mutable group whose id matches
 * the restricted group and wraps all of it in a WholeGroupPool. getResourcePools gives the
 * immutable counterpart, a ResourcePool over every resource of the group. Each call returns a new
 * HashSet holding one pool, or an empty set when no mutable group matches.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.WholeGroupPool;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Restricts the assignment to all resources of one resource group.
 */
@Immutable
public class FixedResourceGroupAssignmentRestriction
        extends BaseSingleGroupAssignmentRestriction {

    private final IResourceGroup resourceGroup;

    public FixedResourceGroupAssignmentRestriction(IResourceGroup resourceGroup) {
        // Delegates with a null slot index, so getWorkSlotIndex on this instance reports absent.
        this(resourceGroup, null);
    }

    public FixedResourceGroupAssignmentRestriction(IResourceGroup resourceGroup, @Nullable Integer workSlotIndex) {
        // The super call must come first in Java, so the slot index is checked before the group's
        // null check runs.
        super(workSlotIndex);
        Preconditions.checkNotNull(resourceGroup, "resource group must not be null");
        this.resourceGroup = resourceGroup;
    }

    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {
        Optional<IMutableResourceGroup> mutableResourceGroup = RmIdentifiableUtils.tryFindElementWithId(resourceGroup.getId(), mutableResourceGroups);
        // No mutable group carries the restricted id: the result is an empty set rather than an
        // exception, unlike the subset restriction, which fails in this case.
        if (!mutableResourceGroup.isPresent()) {
            return Sets.newHashSet();
        }
        IMutableResourcePool resourcePool = new WholeGroupPool(mutableResourceGroup.get());
        return Sets.newHashSet(resourcePool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        // The one-argument ResourcePool constructor takes all of the group's resources, matching
        // the whole-group pool built above.
        IResourcePool pool = new ResourcePool(resourceGroup);
        return Sets.newHashSet(pool);
    }

}
