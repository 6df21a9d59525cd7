/*
 * Chooses a resource group builder by each team's planning mode: Scrum teams go to the scrum
 * transformer with the plan's default sprint length, Kanban teams to the Kanban creator. Teams
 * with any other mode, or none, yield absent and so end up ignored by the base class.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.kanban.KanbanTeamCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.ScrumTeamTransformer;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class TimeBasedTeamTransformer extends BaseTeamTransformer {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeBasedTeamTransformer.class);

    private final KanbanTeamCreator kanbanTeamCreator;

    private final ScrumTeamTransformer scrumTeamTransformer;


    /**
     * Builds both collaborators from the same time transformer; the package-private constructor
     * below lets callers supply their own.
     */
    public TimeBasedTeamTransformer(ITimeTransformer timeTransformer) {
        this(new KanbanTeamCreator(timeTransformer), new ScrumTeamTransformer(timeTransformer));
    }

    TimeBasedTeamTransformer(KanbanTeamCreator kanbanTeamCreator, ScrumTeamTransformer scrumTeamTransformer) {
        this.kanbanTeamCreator = kanbanTeamCreator;
        this.scrumTeamTransformer = scrumTeamTransformer;
    }

    @Override
    protected Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration, ITeam team) {

        Optional<IResourceGroup> resourceGroup = Optional.absent();

        PlanningMode planningMode = team.getPlanningMode();
        if (PlanningMode.Scrum.equals(planningMode)) {
            // The plan's global sprint length is handed to the scrum transformer as the default
            // week count; null or below 1 becomes DEFAULT_SPRINT_WEEKS, so 0 gives
            // DEFAULT_SPRINT_WEEKS and 2 stays 2.
            Integer defaultWeekCount = planConfiguration.getGlobalSprintLength();
            if (defaultWeekCount == null || defaultWeekCount < 1) {
                LOGGER.debug("no valid default sprint length defined - use default fallback");
                defaultWeekCount = TransformationConstants.DEFAULT_SPRINT_WEEKS;
            }
            resourceGroup = scrumTeamTransformer.tryCreateResourceGroup(team, resourceTypeMapping, defaultWeekCount);
        } else if (PlanningMode.Kanban.equals(planningMode)) {

            // The Kanban creator is given no sprint length, only the team and the mapping.
            resourceGroup = kanbanTeamCreator.tryCreateResourceGroup(team, resourceTypeMapping);
        }

        return resourceGroup;
    }
}
