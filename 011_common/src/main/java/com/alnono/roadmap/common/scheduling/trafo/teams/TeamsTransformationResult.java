/*
 * Read-only view of a team transformation: which team got which resource group, which teams were
 * ignored, and lookup of a group by team id.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Set;

public interface TeamsTransformationResult
{

    BiMap<SchedulingTeam, IResourceGroup> getTeamGroupMapping();

    Set<SchedulingTeam> getIgnoredTeams();

    Set<IResourceGroup> getResourceGroups();

    Optional<IResourceGroup> tryGetResourceGroup(String teamId);
}
