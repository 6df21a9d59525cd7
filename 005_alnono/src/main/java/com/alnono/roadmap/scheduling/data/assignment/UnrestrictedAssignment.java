/*
 * Offers each resource group as a whole pool with no narrowing. Every input group becomes exactly
 * one pool, so the result holds as many pools as there are groups given.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.WholeGroupPool;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UnrestrictedAssignment implements IAssignmentRestriction {

    private final Set<IResourceGroup> resourceGroups;

    /**
     * Keeps a read-only view of the caller's set rather than a copy, so later changes to that set
     * still show through getResourcePools.
     */
    public UnrestrictedAssignment(Set<IResourceGroup> resourceGroups) {
        this.resourceGroups = Collections.unmodifiableSet(resourceGroups);
    }

    @Override
    public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> mutableResourceGroups) {

        Set<IMutableResourcePool> pools = Sets.newHashSet();

        // One WholeGroupPool per mutable group; an empty input set yields an empty result.
        for (IMutableResourceGroup mutableGroup : mutableResourceGroups) {
            IMutableResourcePool pool = new WholeGroupPool(mutableGroup);
            pools.add(pool);
        }

        return pools;
    }

    @Override
    public Set<IResourcePool> getResourcePools() {

        Set<IResourcePool> pools = Sets.newHashSet();

        // Fresh ResourcePool objects are built from the stored groups on every call, so two calls
        // never share pool instances.
        for (IResourceGroup group : resourceGroups) {
            IResourcePool pool = new ResourcePool(group);
            pools.add(pool);
        }

        return pools;
    }

}
