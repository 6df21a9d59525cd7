/*
 * Restricts an assignment to a chosen subset of one resource group's resources, optionally at a
 * work slot index. The ids of the selected resources are computed once in the constructor.
 * filterMutableResourcePools finds the mutable group with the restricted group's id and picks out
 * of it the mutable resources whose ids are in that set, giving a single SubsetSelectionPool.
 * getResourcePools builds the immutable counterpart, a ResourcePool over the same group and the
 * selected resources. Both methods return a new one-element HashSet.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.SubsetSelectionPool;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Restricts the assignment to a selected subset of the resources within one resource group.
 */
@Immutable
public class ResourceSelectionAssignmentRestriction
        extends BaseSingleGroupAssignmentRestriction {


    private final IResourceGroup resourceGroup;
    private final Set<IWorkResource> selectedResources;
    private final Set<String> selectedResourceIds;

    public ResourceSelectionAssignmentRestriction(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources) {
        this(resourceGroup, selectedResources, null);
    }

    public ResourceSelectionAssignmentRestriction(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources, @Nullable Integer workSlotIndex) {
        super(workSlotIndex);
        Preconditions.checkNotNull(resourceGroup, "resource group must not be null");
        this.resourceGroup = resourceGroup;
        // Only the group is null-checked; a null selection fails inside
        // Collections.unmodifiableSet with a NullPointerException.
        this.selectedResources = Collections.unmodifiableSet(selectedResources);
        // The ids are taken from the selection at construction time, so they stay fixed even if
        // the caller later changes the underlying set.
        this.selectedResourceIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(selectedResources));
    }

    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {
        // Calling get() on an absent Guava Optional throws IllegalStateException, so every call
        // requires that the mutable groups contain one with this group's id.
        IMutableResourceGroup mutableGroup = RmIdentifiableUtils.tryFindElementWithId(resourceGroup.getId(), mutableResourceGroups).get();
        Set<IMutableResource> mutableResources = RmIdentifiableUtils.getElementsWithIds(selectedResourceIds, mutableGroup.getMutableResources());
        IMutableResourcePool pool = new SubsetSelectionPool(mutableGroup, mutableResources);
        return Sets.newHashSet(pool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        // The pool is built from the immutable selection, so its types come only from the chosen
        // resources, not from the whole group.
        IResourcePool pool = new ResourcePool(resourceGroup, selectedResources);
        return Sets.newHashSet(pool);
    }


}
