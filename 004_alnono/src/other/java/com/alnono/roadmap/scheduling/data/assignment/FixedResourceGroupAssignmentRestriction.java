/*
 * Restricts a task to the whole of one resource group, optionally at a fixed work slot. The group
 * is matched by id against the mutable groups passed in and wrapped in a WholeGroupPool, while
 * getResourcePools offers an immutable ResourcePool over all of the group's resources.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.WholeGroupPool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class FixedResourceGroupAssignmentRestriction extends BaseSingleGroupAssignmentRestriction {

    public FixedResourceGroupAssignmentRestriction(IResourceGroup resourceGroup) {
        super(resourceGroup);
    }

    public FixedResourceGroupAssignmentRestriction(IResourceGroup resourceGroup, int workSlotIndex) {
        super(workSlotIndex, resourceGroup);
    }

    /**
     * Returns an empty set rather than failing when no mutable group carries this group's id, so
     * an empty result means no eligible pool.
     */
    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> resourceGroups) {
        Optional<IMutableResourceGroup> mutableResourceGroup = RmIdentifiableUtils.tryFindElementWithId(resourceGroup.getId(),
                resourceGroups);
        if (!mutableResourceGroup.isPresent()) {
            return Sets.newHashSet();
        }
        IMutableResourcePool resourcePool = new WholeGroupPool(mutableResourceGroup.get());
        return Sets.newHashSet(resourcePool);
    }

    @Override
    public Set<IResourcePool> getResourcePools() {
        IResourcePool pool = new ResourcePool(resourceGroup);
        return Sets.newHashSet(pool);
    }

    /**
     * An absent slot index prints as null.
     */
    @Override
    public String toString() {
        return "FixedResourceGroupAssignmentRestriction{" + "group=" + resourceGroup.getId() + "slotIndex="
                + getWorkSlotIndex().orNull() + '}';
    }
}
