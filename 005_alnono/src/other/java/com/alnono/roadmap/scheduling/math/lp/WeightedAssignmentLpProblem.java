/*
 * Adds a cost per resource, which the transformer applies to every variable of that resource.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.roadmap.scheduling.math.AssignmentResource;

import java.util.Map;

public interface WeightedAssignmentLpProblem extends UnweightedAssignmentLpProblem {

	Map<AssignmentResource, Double> getResourceWeights();
}
