/*
 * Ties work to a single fixed resource group. On the mutable side, the group's id is looked up
 * among the supplied mutable groups and wrapped as one whole-group pool. On the static side, there
 * is always exactly one pool for the stored group.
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

import javax.annotation.concurrent.Immutable;

@Immutable
public class FixedResourceGroupAssignmentRestriction implements IAssignmentRestriction {

    private final IResourceGroup resourceGroup;

    public FixedResourceGroupAssignmentRestriction(IResourceGroup resourceGroup) {
        // Null is refused here so that both pool methods can call getId and build pools without
        // further checks.
        Preconditions.checkNotNull(resourceGroup, "resource group must not be null");

        this.resourceGroup = resourceGroup;
    }

    @Override
    public Set<IMutableResourcePool> getMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {
        Optional<IMutableResourceGroup> mutableResourceGroup = RmIdentifiableUtils.tryFindElementWithId(
                resourceGroup.getId(), mutableResourceGroups);

        // When no supplied mutable group carries the stored id, the answer is an empty set rather
        // than an error, so callers get no pool for this restriction.
        if(!mutableResourceGroup.isPresent()) {
            return Sets.newHashSet();
        }
        
        IMutableResourcePool resourcePool = new WholeGroupPool(mutableResourceGroup.get());
        return Sets.newHashSet(resourcePool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        // A new one-element set is built on each call.
        IResourcePool pool = new ResourcePool(resourceGroup);
        return Sets.newHashSet(pool);
    }
}
