/*
 * Builds story point resource groups from teams that do not use Kanban. Each team gets weekly
 * scrum work slots sized by its sprint length and work resources sized by sprint length and
 * velocity; both values fall back to plan-wide settings when the team has none. Kanban teams and
 * teams yielding no work resources give absent, which the base class records as ignored.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.PointResourceTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.WeeklyScrumWorkSlots;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointBasedTeamTransformer extends BaseTeamTransformer {

    private static final Logger LOGGER = LoggerFactory.getLogger(PointBasedTeamTransformer.class);

    private final WorkDayPresenceFunction workDayPresenceFunction;

    private final PointResourceTransformer resourceTransformer;

    public PointBasedTeamTransformer(ITimeTransformer timeTransformer) {
        // One presence function, anchored at the time transformer's instant 0, is shared by the
        // slot definitions of every team this instance converts.
        this.workDayPresenceFunction = new WorkDayPresenceFunction(timeTransformer.getInstant(0));
        this.resourceTransformer = new PointResourceTransformer(timeTransformer);
    }

    @Override
    protected Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration, ITeam team) {
        LOGGER.debug("try to convert team: {}", team);

        // Only Kanban is excluded here; any other planning mode, null included, goes on to be
        // converted.
        if (PlanningMode.Kanban.equals(team.getPlanningMode())) {
            LOGGER.debug("Kanban teams are ignored in story point mode");
            return Optional.absent();
        }

        String id = team.getId();

        int weeksPerSprint = getSprintsPerWeek(planConfiguration, team);
        final IWorkSlotsDefintion slotDefinition = new WeeklyScrumWorkSlots(team.getId(), weeksPerSprint, workDayPresenceFunction);
        String title = team.getTitle();
        String sortKey = team.getSortOrder().toString();
        double velocity = getVelocity(planConfiguration, team);

        Set<IWorkResource> workResources = resourceTransformer.createWorkResources(resourceTypeMapping, team, weeksPerSprint, velocity);

        if (workResources.isEmpty()) {
            LOGGER.debug("team has no members - ignored");
            return Optional.absent();
        }

        IResourceGroup group = ResourceGroupFactory.createResourceGroup(id, workResources, slotDefinition, title, sortKey);

        LOGGER.debug("created group: {}", group);

        return Optional.of(group);
    }

    /**
     * The team's velocity wins when set; otherwise the plan's global default velocity is returned.
     */
    private double getVelocity(IPlanConfiguration planConfiguration, ITeam team) {
        Double velocity = team.getVelocity();
        if (velocity == null) {
            velocity = planConfiguration.getGlobalDefaultVelocity();
        }
        return velocity;
    }

    /**
     * Returns the team's weeks per sprint when set; otherwise the plan's global sprint length, or
     * DEFAULT_SPRINT_WEEKS when that is null or not positive. Example: team null and plan 0 gives
     * DEFAULT_SPRINT_WEEKS; team 3 gives 3 whatever the plan says.
     */
    private int getSprintsPerWeek(IPlanConfiguration planConfiguration, ITeam team) {
        Integer weeksPerSprint = team.getWeeksPerSprint();
        if (weeksPerSprint == null) {
            Integer defaultWeekCount = planConfiguration.getGlobalSprintLength();
            if (defaultWeekCount == null || defaultWeekCount <= 0) {
                defaultWeekCount = TransformationConstants.DEFAULT_SPRINT_WEEKS;
            }
            LOGGER.debug("use plan configuration week count: {}", defaultWeekCount);
            weeksPerSprint = defaultWeekCount;
        }
        return weeksPerSprint;
    }
}
