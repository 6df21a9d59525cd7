package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

/**
 * Inputs of one assignment search: skilled resources, cap on how many work together, allowed time
 * interval and demand per type.
 */
public interface BoundAssignmentProblem {

    Set<AssignmentResource> getSkilledResources();

    int getMaxResources();

    IIntegerInterval getTimeInterval();

    /**
     * @return whether all assigned resources must start at the same time step
     */
    boolean isSyncStart();
    
    PositivePrimitivesMap<IResourceType> getDemand();
}
