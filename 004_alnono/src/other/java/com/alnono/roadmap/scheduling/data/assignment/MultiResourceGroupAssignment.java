/*
 * Restricts a task to any of several resource groups, each usable as a whole. The group ids are
 * captured once at construction and used to pick matching mutable groups, each wrapped in its own
 * WholeGroupPool, while getResourcePools builds one ResourcePool per group. No work slot index is
 * ever set.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.WholeGroupPool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class MultiResourceGroupAssignment implements AssignmentRestriction {

    private final Set<IResourceGroup> resourceGroups;
    private final Set<String> selectedResourceGroupIds;

    /**
     * The caller's set is wrapped, not copied, so later changes to it show through resourceGroups,
     * while the id set keeps the ids read here.
     */
    public MultiResourceGroupAssignment(Set<IResourceGroup> resourceGroups) {
        this.resourceGroups = Collections.unmodifiableSet(resourceGroups);
        this.selectedResourceGroupIds = Collections.unmodifiableSet(RmIdentifiableUtils.getIds(resourceGroups));
    }

    /**
     * The parameter hides the field of the same name, so the loop walks the argument. Groups whose
     * id was not selected are skipped: for example, selected ids {a,b} over mutable groups a and c
     * yield one pool, for a.
     */
    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> resourceGroups) {
        Set<IMutableResourcePool> pools = Sets.newHashSet();
        for (IMutableResourceGroup mutableGroup : resourceGroups) {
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
        return Optional.absent();
    }

    /**
     * Recomputed from the groups on each call, unlike the id set fixed at construction.
     */
    @Override
    public Set<String> getResourceGroupIds() {
        return RmIdentifiableUtils.getIds(resourceGroups);
    }

    @Override
    public String toString() {
        return "MultiResourceGroupAssignment{" + "selectedResourceGroupIds="
                + Joiner.on(",").join(selectedResourceGroupIds) + '}';
    }
}
