package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.util.collection.PositivePrimitivesMap;

/**
 * Extension of IResourceToTypeAssignmentProblem with costs of resources for weighted optimization objectives.
 * 
 */
public interface IWeightedResourceToTypeAssignmentProblem extends IResourceToTypeAssignmentProblem {

    /**
     * The cost of each resource, used to weight the optimization objective.
     */
    PositivePrimitivesMap<IMutableResource> getResourceCost();
}
