package com.alnono.roadmap.scheduling.data.assignment;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;

import java.util.Set;

/**
 * An assignment restriction describes a set of resources that can be used to work on work items.
 */
public interface IAssignmentRestriction {

    /**
     * Maps this restriction onto the mutable groups passed in, for use during construction.
     */
    Set<IMutableResourcePool> getMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups);

    /**
     * Same restriction, expressed over the immutable resource groups.
     */
    Set<IResourcePool> getResourcePools();
}
