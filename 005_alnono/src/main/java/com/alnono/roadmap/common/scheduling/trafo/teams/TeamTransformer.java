/*
 * Turns a collection of teams into scheduling resource groups by dispatching on each team's
 * planning mode. Scrum teams go to the scrum transformer together with a sprint length from the
 * plan configuration, and Kanban teams go to the kanban creator. Each team whose creator yields a
 * group is recorded in a bidirectional map. Every other team is collected as ignored, including a
 * team with any other planning mode. Both collections are then wrapped in a
 * TeamTransformationResult.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.kanban.KanbanTeamCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.ScrumTeamTransformer;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class TeamTransformer {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(TeamTransformer.class);

    private final KanbanTeamCreator kanbanTeamCreator;
    private final ScrumTeamTransformer scrumTeamTransformer;

    /**
     * Builds both creators around the same time transformer, so scrum and kanban groups share one
     * time scale.
     */
    public TeamTransformer(ITimeTransformer timeTransformer) {
        this(new KanbanTeamCreator(timeTransformer),
                new ScrumTeamTransformer(timeTransformer));
    }

    /**
     * Package-private, so callers in this package can supply their own creators instead of
     * building them from a time transformer.
     */
    TeamTransformer(KanbanTeamCreator kanbanTeamCreator,
            ScrumTeamTransformer scrumTeamTransformer) {

        this.kanbanTeamCreator = kanbanTeamCreator;
        this.scrumTeamTransformer = scrumTeamTransformer;
    }

    public ITeamTransformationResult createResourceGroups(
            Collection<ITeam> teams, IResourceTypeMapping resourceTypeMapping,
            IPlanConfiguration planConfiguration) {
        LOGGER.debug("create resource group for teams: {}",
                Joiner.on(",").join(teams));
        BiMap<ITeam, IResourceGroup> teamGroups = HashBiMap.create();
        Set<ITeam> ignoredTeams = Sets.newHashSet();
        for (ITeam team : teams) {
            PlanningMode planningMode = team.getPlanningMode();
            // Starting absent sends a team whose mode is neither Scrum nor Kanban, including a
            // null mode, to the ignored set. A null mode is safe because equals is called on the
            // constant.
            Optional<IResourceGroup> resourceGroup = Optional.absent();
            if (PlanningMode.Scrum.equals(planningMode)) {
                Integer defaultSprintLength = planConfiguration.getGlobalSprintLength();
                // Null, zero and negative lengths all count as unset; for example, a configured
                // length of 0 or -3 becomes 2.
                if (defaultSprintLength == null || defaultSprintLength < 1) {
                    // fall back to a default sprint length if none is set
                    LOGGER.debug(
                            "no valid default sprint length defined - use default fallback");
                    defaultSprintLength = 2;
                }
                resourceGroup = scrumTeamTransformer
                        .tryCreateResourceGroup(team, resourceTypeMapping,
                                defaultSprintLength);
            } else if (PlanningMode.Kanban.equals(planningMode)) {
                resourceGroup = kanbanTeamCreator
                        .tryCreateResourceGroup(team, resourceTypeMapping);
            }
            if (resourceGroup.isPresent()) {
                // A Guava HashBiMap rejects a value already bound to a different key, so two teams
                // yielding equal groups make this put throw IllegalArgumentException.
                teamGroups.put(team, resourceGroup.get());
            } else {
                ignoredTeams.add(team);
            }
        }

        LOGGER.debug("created resource groups : {}",
                Joiner.on(",").join(teamGroups.values()));

        // Every input team ends up in exactly one of the two collections handed over here.
        ITeamTransformationResult result = new TeamTransformationResult(
                teamGroups, ignoredTeams);
        return result;
    }
}
