/*
 * Assignment LP without an objective: its variables, their count, and demand and availability
 * constraints over variable indices.
 */
package com.alnono.roadmap.scheduling.math.lp;

import java.util.List;

public interface UnweightedAssignmentLpProblem
{
    int getVariableCount();

    List<DemandConstraint> getDemandConstraints();

    List<AvailabilityConstraint> getAvailabilityConstraints();

    List<LpAssignmentVariable> getVariables();
}
