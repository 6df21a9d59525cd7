/*
 * Immutable solver setting that holds the per-team-stage cap on test assignments and is built from
 * a scheduling plan.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PlanSolverConfiguration implements SolverConfiguration
{
    private final int maxTestAssignmentsPerTeamStage;

    public PlanSolverConfiguration(int maxTestAssignmentsPerTeamStage)
    {
        this.maxTestAssignmentsPerTeamStage = maxTestAssignmentsPerTeamStage;
    }

    public int getMaxTestAssignmentsPerTeamStage()
    {
        return maxTestAssignmentsPerTeamStage;
    }

    public static SolverConfiguration createForPlan(SchedulingPlan plan)
    {
        // The cap is the plan configuration's heuristic threshold taken as is, with no conversion
        // or bounds check.
        return new PlanSolverConfiguration(plan.getPlanConfiguration().getHeuristicThreshold());
    }
}
