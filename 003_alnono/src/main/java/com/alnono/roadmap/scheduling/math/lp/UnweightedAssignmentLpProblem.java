/*
 * A read-only view of an assignment LP. It holds the variables in index order, the variable
 * indices grouped by resource type and by resource, the demand per type and the availability limit
 * per resource.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Set;

public interface UnweightedAssignmentLpProblem {

    int getVariableCount();

    /**
     * Each integer is a position in getVariables, as assigned when LpUtils builds the problem.
     */
    BiMap<IResourceType, Set<Integer>> getTypeIndices();
    
    BiMap<AssignmentResource, Set<Integer>> getResourceIndices();
    
    SortedPositivePrimitiveMap<IResourceType> getDemand();
    
    SortedPositivePrimitiveMap<AssignmentResource> getSortedAvailabilityLimits();
    
    List<LpAssignmentVariable> getVariables();
    
}
