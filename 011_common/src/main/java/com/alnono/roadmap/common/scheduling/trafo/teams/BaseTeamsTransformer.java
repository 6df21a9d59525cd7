/*
 * Converts a collection of scheduling teams into resource groups. It asks a subclass hook for an
 * optional group once per team and gathers the results into a team-to-group bidirectional map plus
 * a set of teams that produced nothing. Subclasses decide only how a single team becomes a group.
 * Iteration, logging and assembling the result stay here.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Collection;
import java.util.Set;

abstract class BaseTeamsTransformer implements TeamsTransformer
{

    private static final Log LOGGER = Log.with(BaseTeamsTransformer.class);

    @Override
    public TeamsTransformationResult createResourceGroups(Collection<? extends SchedulingTeam> teams, IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan)
    {
        LOGGER.debug("create resource group for teams: {}", Joiner.on(",").join(teams));
        // A BiMap keeps its values unique as well as its keys, so if two teams yield equal groups
        // the second put throws IllegalArgumentException; a team that appears twice in the input
        // simply has its entry replaced.
        final BiMap<SchedulingTeam, IResourceGroup> teamGroupMapping = HashBiMap.create();
        final Set<SchedulingTeam> ignoredTeams = Sets.newHashSet();
        for (SchedulingTeam team : teams)
        {
            final Optional<IResourceGroup> group = tryGetResourceGroup(resourceTypeMapping, plan, team);
            if (group.isPresent())
            {
                teamGroupMapping.put(team, group.get());
            }
            else
            {
                // Teams for which the hook returns absent are not dropped silently; the result
                // reports them through its ignored set.
                ignoredTeams.add(team);
            }
        }
        LOGGER.debug("created resource groups : {}", Joiner.on(",").join(teamGroupMapping.values()));

        return new TeamTransformationResult(teamGroupMapping, ignoredTeams);
    }


    /**
     * Returns absent to mark the team as ignored; the result must not be null, because the caller
     * calls isPresent on it without a check.
     */
    protected abstract Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan, SchedulingTeam team);

}
