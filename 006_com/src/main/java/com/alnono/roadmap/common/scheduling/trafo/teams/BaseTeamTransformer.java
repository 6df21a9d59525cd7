/*
 * Turns a collection of teams into scheduling resource groups by asking a subclass for each team's
 * group; teams for which the subclass gives none are kept as ignored teams. Both are returned
 * together as a TeamTransformationResult.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTeamTransformer implements ITeamTransformer {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseTeamTransformer.class);


    @Override
    public ITeamTransformationResult createResourceGroups(Collection<ITeam> teams, IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration) {
        // Joiner without a null policy throws on a null element, so teams must hold no nulls.
        LOGGER.debug("create resource group for teams: {}", Joiner.on(",").join(teams));

        // A BiMap keeps the team-to-group link both ways; its put rejects a group already bound to
        // another team, so subclasses must give distinct groups per team.
        BiMap<ITeam, IResourceGroup> biMap = HashBiMap.create();
        Set<ITeam> ignoredTeams = Sets.newHashSet();
        for (ITeam team : teams) {
            Optional<IResourceGroup> resourceGroup = tryGetResourceGroup(resourceTypeMapping, planConfiguration, team);
            if (resourceGroup.isPresent()) {
                biMap.put(team, resourceGroup.get());
            } else {
                ignoredTeams.add(team);
            }
        }

        LOGGER.debug("created resource groups : {}", Joiner.on(",").join(biMap.values()));

        return new TeamTransformationResult(biMap, ignoredTeams);
    }

    /**
     * Returning absent has the team recorded as ignored rather than failing the whole
     * transformation.
     */
    protected abstract Optional<IResourceGroup> tryGetResourceGroup(IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration, ITeam team);
}
