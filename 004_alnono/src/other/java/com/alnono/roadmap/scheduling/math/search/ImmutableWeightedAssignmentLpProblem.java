/*
 * Adds a cost for each variable to an unweighted LP problem. Every problem getter forwards to the
 * wrapped instance, and getWeightCoefficients returns the array given to the constructor. Entry i
 * of that array weights variable i of the wrapped variable list, so its length must equal
 * getVariableCount; the creator builds the array by walking that same list.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.lp.AvailabilityConstraint;
import com.alnono.roadmap.scheduling.math.lp.DemandConstraint;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.roadmap.scheduling.math.lp.WeightedAssignmentLpProblem;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * The default implementation for {@link WeightedAssignmentLpProblem}s.
 * 
 * <p>Uses a wrapped {@link UnweightedAssignmentLpProblem} and simply adds the weights.</p>
 */
@Immutable
class ImmutableWeightedAssignmentLpProblem implements WeightedAssignmentLpProblem {

    private final double[] variableCosts;

    private final UnweightedAssignmentLpProblem unweightedProblem;

    ImmutableWeightedAssignmentLpProblem(UnweightedAssignmentLpProblem unweightedAssignmentLpProblem,
            double[] variableCosts) {
        this.unweightedProblem = unweightedAssignmentLpProblem;
        this.variableCosts = variableCosts;
    }

    @Override
    public int getVariableCount() {
        return unweightedProblem.getVariableCount();
    }

    @Override
    public List<DemandConstraint> getDemandConstraints() {
        return unweightedProblem.getDemandConstraints();
    }

    @Override
    public List<AvailabilityConstraint> getAvailabilityConstraints() {
        return unweightedProblem.getAvailabilityConstraints();
    }

    @Override
    public List<LpAssignmentVariable> getVariables() {
        return unweightedProblem.getVariables();
    }

    /**
     * An all-zero array, as createFeasibilityProblem builds, makes every feasible assignment
     * equally good, so the problem only tests feasibility.
     */
    @Override
    public double[] getWeightCoefficients() {
        return variableCosts;
    }

}
