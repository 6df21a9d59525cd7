/*
 * Restricts an assignment to several whole resource groups at once and never ties it to a work
 * slot. The ids of the chosen groups are computed once in the constructor.
 * filterMutableResourcePools keeps only the mutable groups whose id is among them and gives each
 * its own WholeGroupPool, so selected ids that match no mutable group simply yield no pool.
 * getResourcePools builds one ResourcePool per stored group, so two groups give a two-element set.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.WholeGroupPool;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Like the {@link FixedResourceGroupAssignmentRestriction} but selecting multiple resource groups.
 */
@Immutable
public class MultiResourceGroupAssignment implements AssignmentRestriction {

    private final Set<IResourceGroup> resourceGroups;
    private final Set<String> selectedResourceGroupIds;

    public MultiResourceGroupAssignment(Set<IResourceGroup> resourceGroups) {
        // The unmodifiable wrapper is a view: later changes the caller makes to the passed set
        // still show through here, but not in the ids computed below.
        this.resourceGroups = Collections.unmodifiableSet(resourceGroups);
        this.selectedResourceGroupIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(resourceGroups));
    }

    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {
        Set<IMutableResourcePool> pools = Sets.newHashSet();
        for (IMutableResourceGroup mutableGroup : mutableResourceGroups) {
            // Membership is tested by id, so a mutable group matches a selected group only through
            // equal id strings, not object identity.
            if (!selectedResourceGroupIds.contains(mutableGroup.getId())) {
                continue;
            }
            IMutableResourcePool pool = new WholeGroupPool(mutableGroup);
            pools.add(pool);
        }
        return pools;
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        Set<IResourcePool> pools = Sets.newHashSet();
        for (IResourceGroup group : resourceGroups) {
            IResourcePool pool = new ResourcePool(group);
            pools.add(pool);
        }
        return pools;
    }

    @Override
    public Optional<Integer> getWorkSlotIndex() {
        // Unlike the single-group restrictions, this type stores no slot index, so the result is
        // always absent.
        return Optional.absent();
    }

}
