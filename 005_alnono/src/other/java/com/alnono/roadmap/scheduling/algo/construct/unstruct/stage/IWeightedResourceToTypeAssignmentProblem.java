/*
 * Extends the resource-to-type assignment problem with a cost value per mutable resource.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;

import java.util.Map;

public interface IWeightedResourceToTypeAssignmentProblem extends IResourceToTypeAssignmentProblem {

  public Map<IMutableResource, Double> getResourceCost();

}
