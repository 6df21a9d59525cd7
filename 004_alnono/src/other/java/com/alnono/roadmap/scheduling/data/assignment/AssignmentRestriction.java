/*
 * Contract for limiting where a task may be scheduled: implementations give pools over the
 * scheduler's mutable groups, immutable pools, an optional work slot index and the allowed group
 * ids.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;

import java.util.Set;

/**
 * A restriction to what resources a task may be scheduled on.
 * 
 */
public interface AssignmentRestriction {

    public abstract Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> resourceGroups);

    public abstract Set<IResourcePool> getResourcePools();

    public abstract Optional<Integer> getWorkSlotIndex();

    public abstract Set<String> getResourceGroupIds();

}
