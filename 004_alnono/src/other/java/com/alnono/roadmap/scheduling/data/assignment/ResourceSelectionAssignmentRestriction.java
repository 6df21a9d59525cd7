/*
 * Restricts a task to a chosen subset of resources within one resource group, optionally at a
 * fixed work slot. Resource ids are captured at construction. filterMutableResourcePools finds the
 * matching mutable group by id, takes its mutable resources with those ids and wraps them in a
 * SubsetSelectionPool. getResourcePools builds an immutable ResourcePool over the same subset.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.SubsetSelectionPool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceSelectionAssignmentRestriction extends BaseSingleGroupAssignmentRestriction {

    /**
     * Holds the same group as the base class field, which it hides; the methods here read this
     * one.
     */
    private final IResourceGroup resourceGroup;
    private final Set<IWorkResource> selectedResources;
    private final Set<String> selectedResourceIds;

    /**
     * The selected set is wrapped rather than copied, and its ids are read once here, so mutable
     * pools follow the ids as of construction.
     */
    public ResourceSelectionAssignmentRestriction(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources) {
        super(resourceGroup);
        this.resourceGroup = Preconditions.checkNotNull(resourceGroup, "resource group must not be null");
        this.selectedResources = Collections.unmodifiableSet(selectedResources);
        this.selectedResourceIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(selectedResources));
    }

    public ResourceSelectionAssignmentRestriction(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources,
            int workSlotIndex) {
        super(workSlotIndex, resourceGroup);
        this.resourceGroup = Preconditions.checkNotNull(resourceGroup, "resource group must not be null");
        this.selectedResources = Collections.unmodifiableSet(selectedResources);
        this.selectedResourceIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(selectedResources));
    }

    /**
     * A group with this group's id must be among the arguments, because Guava's Optional.get
     * throws IllegalStateException when it is absent. Only mutable resources whose ids were
     * selected go into the pool.
     */
    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> resourceGroups) {
        IMutableResourceGroup mutableGroup = RmIdentifiableUtils.tryFindElementWithId(resourceGroup.getId(),
                resourceGroups).get();
        Set<IMutableResource> mutableResources = RmIdentifiableUtils.getElementsWithIds(selectedResourceIds,
                mutableGroup.getMutableResources());
        IMutableResourcePool pool = new SubsetSelectionPool(mutableGroup, mutableResources);
        return Sets.newHashSet(pool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        IResourcePool pool = new ResourcePool(resourceGroup, selectedResources);
        return Sets.newHashSet(pool);
    }

    @Override
    public String toString() {
        return "ResourceSelectionAssignmentRestriction{" + "selectedResourceIds="
                + Joiner.on(",").join(selectedResourceIds) + "slotIndex=" + getWorkSlotIndex().orNull() + '}';
    }
}
