/*
 * Restricts work to a chosen subset of resources within one group. The ids of the selected
 * resources are extracted once at construction. The mutable side finds the group by id, then picks
 * the group's mutable resources whose ids are in that id set and wraps them in a
 * SubsetSelectionPool. The static side pairs the group with the selected resources directly.
 */
package com.alnono.roadmap.scheduling.data.assignment;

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

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceSelectionAssignmentRestriction implements IAssignmentRestriction {

    private final Set<String> selectedResourceIds;
    private final Set<IWorkResource> selectedResources;

    private final IResourceGroup resourceGroup;

    public ResourceSelectionAssignmentRestriction(IResourceGroup resourceGroup,
            Set<IWorkResource> selectedResources) {
        this.resourceGroup = resourceGroup;
        this.selectedResources = Collections.<IWorkResource> unmodifiableSet(selectedResources);
        // Caching the ids lets getMutableResourcePools match mutable resources by id alone, so
        // they need not be the same objects as the selected IWorkResource instances.
        this.selectedResourceIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(selectedResources));
    }

    @Override
    public Set<IMutableResourcePool> getMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {
        // Guava Optional.get throws IllegalStateException when no supplied mutable group has the
        // stored group's id. FixedResourceGroupAssignmentRestriction returns an empty set in the
        // same case.
        IMutableResourceGroup mutableGroup = RmIdentifiableUtils.tryFindElementWithId(resourceGroup.getId(),
                mutableResourceGroups).get();
        
        Set<IMutableResource> mutableResources = RmIdentifiableUtils.getElementsWithIds(selectedResourceIds,
                mutableGroup.getMutableResources());
        // The pool keeps both the whole mutable group and the chosen subset of its resources.
        IMutableResourcePool pool = new SubsetSelectionPool(mutableGroup, mutableResources);
        return Sets.newHashSet(pool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        IResourcePool pool = new ResourcePool(resourceGroup, selectedResources);
        return Sets.newHashSet(pool);
    }
}
