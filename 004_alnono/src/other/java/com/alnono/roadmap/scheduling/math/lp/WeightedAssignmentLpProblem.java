/*
 * Adds per-variable weights for the objective that the solver minimizes.
 */
package com.alnono.roadmap.scheduling.math.lp;

public interface WeightedAssignmentLpProblem extends UnweightedAssignmentLpProblem
{
    double[] getWeightCoefficients();
}
