package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Set;

/**
 * Outcome of transforming teams: each converted team with its group, plus the teams that received
 * none.
 */
public interface TeamsTransformationResult
{

    BiMap<ITeam, IResourceGroup> getTeamGroupMapping();

    Set<ITeam> getIgnoredTeams();

    Set<IResourceGroup> getResourceGroups();
}
