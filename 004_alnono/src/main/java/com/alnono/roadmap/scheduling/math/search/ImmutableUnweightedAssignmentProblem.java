/*
 * Holds the variable list and both constraint lists of an LP exactly as the caller passes them,
 * and returns them unchanged; the variable count is the size of the variable list. Every index
 * inside a constraint points to a position in the variable list, so all three lists must be built
 * from the same variable list.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.lp.AvailabilityConstraint;
import com.alnono.roadmap.scheduling.math.lp.DemandConstraint;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * The default immutable implementation for {@link UnweightedAssignmentLpProblem}s.
 */
@Immutable
class ImmutableUnweightedAssignmentProblem implements UnweightedAssignmentLpProblem {

    /**
     * A variable's position in this list is its column index, the same index that constraint index
     * sets and weight arrays use.
     */
    private final List<LpAssignmentVariable> variables;

    private final List<DemandConstraint> demandConstraints;

    private final List<AvailabilityConstraint> availabilityConstraints;

    ImmutableUnweightedAssignmentProblem(List<LpAssignmentVariable> variables, List<DemandConstraint> demandConstraints,
            List<AvailabilityConstraint> availabilityConstraints) {
        this.variables = variables;
        this.demandConstraints = demandConstraints;
        this.availabilityConstraints = availabilityConstraints;
    }

    @Override
    public int getVariableCount() {
        return variables.size();
    }

    @Override
    public List<DemandConstraint> getDemandConstraints() {
        return demandConstraints;
    }

    @Override
    public List<AvailabilityConstraint> getAvailabilityConstraints() {
        return availabilityConstraints;
    }

    @Override
    public List<LpAssignmentVariable> getVariables() {
        return variables;
    }

}
