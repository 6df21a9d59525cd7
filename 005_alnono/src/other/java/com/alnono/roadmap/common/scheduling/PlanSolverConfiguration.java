/*
 * Immutable solver setting that holds the maximum number of test assignments per team stage.
 * createForPlan reads the plan configuration's heuristic threshold and uses that number as the
 * cap, so the plan must have a configuration.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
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

    @Override
    public int getMaxTestAssignmentsPerTeamStage()
    {
        return maxTestAssignmentsPerTeamStage;
    }

    public static SolverConfiguration createForPlan(final IPlan plan)
    {
        return new PlanSolverConfiguration(plan.getPlanConfiguration().getHeuristicThreshold());
    }

}
