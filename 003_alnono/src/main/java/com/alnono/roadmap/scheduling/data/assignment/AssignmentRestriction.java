/*
 * Contract for assignment restrictions: each turns the mutable resource groups used during
 * construction into the mutable pools it allows, reports the equivalent immutable resource pools,
 * and may name a work slot index.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;

import java.util.Set;

public interface AssignmentRestriction extends IAssignmentRestriction {

    Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups);

    Set<IResourcePool> getResourcePools();

    Optional<Integer> getWorkSlotIndex();
}
