/*
 * Story-point variant of the team transformer. It skips Kanban teams and builds a group for every
 * other team. It uses the empty-team builder when the team has no resources and the regular points
 * builder otherwise. Both builders share a single work-day presence function anchored at the
 * instant of time step zero, so they see the same calendar of work days and weekends.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.EmptyPointsTeamTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.PointsTeamCreator;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

public class PointBasedTeamsTransformer extends BaseTeamsTransformer
{

    private static final Log LOGGER = Log.with(PointBasedTeamsTransformer.class);

    private final PointsTeamCreator pointsTeamCreator;

    private final EmptyPointsTeamTransformer emptyTeamResourceCreator;

    public PointBasedTeamsTransformer(ITimeTransformer timeTransformer)
    {
        // The presence function is anchored at getInstant(0), the instant of time step 0, and this
        // one instance is handed to both builders so their weekday calculations agree.
        WorkDayPresenceFunction workDayPresenceFunction = new WorkDayPresenceFunction(timeTransformer.getInstant(0));
        this.pointsTeamCreator = new PointsTeamCreator(timeTransformer, workDayPresenceFunction);
        this.emptyTeamResourceCreator = new EmptyPointsTeamTransformer(timeTransformer, workDayPresenceFunction);
    }

    @Override
    protected Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan, SchedulingTeam team)
    {
        LOGGER.debug("try to convert team: {}", team);
        Optional<IResourceGroup> resourceGroup = Optional.absent();
        // Calling equals on the constant lets a team without a planning mode take the sprint path.
        if (PlanningMode.Kanban.equals(team.getPlanningMode()))
        {
            // The group stays at its absent default here, so the base class records Kanban teams
            // as ignored rather than mapped.
            LOGGER.info("Kanban teams are ignored in story point mode");
        }
        else
        {
            // A null resource list is treated exactly like an empty one, so a team without members
            // still gets a group instead of being ignored.
            if (team.getResources() == null || team.getResources().isEmpty())
            {
                LOGGER.debug("create empty story points team");
                // Wrapping with Optional.of means this branch always yields a group, whereas the
                // regular builder below may return absent and leave the team ignored.
                resourceGroup = Optional.of(emptyTeamResourceCreator.createEmptyTeam(team, resourceTypeMapping, plan.getPlanConfiguration()));
            }
            else
            {
                LOGGER.debug("create regular story points team");
                resourceGroup = pointsTeamCreator.createWorkResources(team, resourceTypeMapping, plan);
            }
        }
        return resourceGroup;
    }

}
