/*
 * Extends the unweighted problem with a weight per resource, which the search package fills from a
 * candidate's resource costs.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.collection.PrimitivesMap;

public interface WeightedAssignmentLpProblem extends UnweightedAssignmentLpProblem {

    PrimitivesMap<AssignmentResource> getResourceWeights();
    
}
