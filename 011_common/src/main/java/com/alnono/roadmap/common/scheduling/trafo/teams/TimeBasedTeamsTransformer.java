/*
 * Time-based variant of the team transformer that dispatches on each team's planning mode. Scrum
 * teams go to the scrum builder together with the plan's global sprint length, and Kanban teams go
 * to the Kanban builder. Teams with any other mode, or none, yield absent and end up ignored. The
 * public constructor anchors the Kanban builder's work-day presence function at the instant of
 * time step zero; the package-private one takes both builders ready-made.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.kanban.KanbanTeamTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.ScrumTeamTransformer;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TimeBasedTeamsTransformer extends BaseTeamsTransformer
{

    private final KanbanTeamTransformer kanbanTeamCreator;

    private final ScrumTeamTransformer scrumTeamTransformer;

    public TimeBasedTeamsTransformer(ITimeTransformer timeTransformer)
    {
        this(new KanbanTeamTransformer(timeTransformer, new WorkDayPresenceFunction(timeTransformer.getInstant(0))), new ScrumTeamTransformer(timeTransformer));
    }

    /**
     * Package-private so that code in this package can supply both builders directly instead of
     * having them built from a time transformer.
     */
    TimeBasedTeamsTransformer(KanbanTeamTransformer kanbanTeamCreator, ScrumTeamTransformer scrumTeamTransformer)
    {
        this.kanbanTeamCreator = kanbanTeamCreator;
        this.scrumTeamTransformer = scrumTeamTransformer;
    }

    @Override
    protected Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan, SchedulingTeam team)
    {
        // Starting from absent covers a null planning mode and any mode other than Scrum or
        // Kanban; equals is called on the constants, so a null mode does not throw.
        Optional<IResourceGroup> resourceGroup = Optional.absent();
        final PlanningMode planningMode = team.getPlanningMode();

        if (PlanningMode.Scrum.equals(planningMode))
        {
            // Every Scrum team receives the same sprint length, read from the plan configuration
            // rather than from the team.
            resourceGroup = scrumTeamTransformer.tryCreateResourceGroup(team, resourceTypeMapping, plan.getPlanConfiguration().getGlobalSprintLength(), plan);
        }
        else if (PlanningMode.Kanban.equals(planningMode))
        {
            resourceGroup = kanbanTeamCreator.tryCreateResourceGroup(team, resourceTypeMapping, plan);
        }
        return resourceGroup;
    }


}
