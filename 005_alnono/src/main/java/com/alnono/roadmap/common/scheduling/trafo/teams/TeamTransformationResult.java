package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Set;

/**
 * Holds the team-to-group mapping plus the teams that produced no group. The collections passed in
 * are returned as given.
 */
public class TeamTransformationResult implements ITeamTransformationResult {

    private BiMap<ITeam, IResourceGroup> teamMapping;
    private Set<ITeam> ignoredTeams;

    public TeamTransformationResult(BiMap<ITeam, IResourceGroup> biMap, Set<ITeam> ignoredTeams) {
        this.teamMapping = biMap;
        this.ignoredTeams = ignoredTeams;
    }

    @Override
    public BiMap<ITeam, IResourceGroup> getTeamGroupMapping() {
        return teamMapping;
    }

    @Override
    public Set<ITeam> getIgnoredTeams() {
        return ignoredTeams;
    }

    @Override
    public Set<IResourceGroup> getResourceGroups() {
        // This is the BiMap's value view, so it follows later changes to the mapping.
        return teamMapping.values();
    }
}
