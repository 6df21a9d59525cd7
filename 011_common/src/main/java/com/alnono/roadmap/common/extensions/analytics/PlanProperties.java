/*
 * Captures the counts of a plan's work items, teams, resources, streams and stages, plus its
 * planning unit, to report with calculation analytics. The constructor is package-private, so code
 * outside this package builds instances through createFromPlan.
 */
package com.alnono.roadmap.common.extensions.analytics;

import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;

/**
 * The size and settings of a plan as reported with calculation analytics.
 */
public class PlanProperties {

    private final int workItems;
    private final int teams;
    private final int resources;
    private final int streams;
    private final int stages;
    private final String planningUnit;

    PlanProperties(int workItems, int teams, int resources, int streams, int stages, String planningUnit) {
        this.workItems = workItems;
        this.teams = teams;
        this.resources = resources;
        this.streams = streams;
        this.stages = stages;
        this.planningUnit = planningUnit;
    }

    /**
     * Resources are summed over the teams rather than read from the plan: teams holding 3 and 2
     * resources give 5. The other counts are the sizes of the plan's own collections.
     */
    public static PlanProperties createFromPlan(SchedulingPlan plan) {
        int resources = 0;
        for (SchedulingTeam team : plan.getTeams()) {
            resources += team.getResources().size();
        }
        return new PlanProperties(plan.getWorkItems().size(), plan.getTeams().size(), resources,
                plan.getStreams().size(), plan.getStages().size(), plan.getPlanConfiguration().getPlanningUnit());
    }
}
