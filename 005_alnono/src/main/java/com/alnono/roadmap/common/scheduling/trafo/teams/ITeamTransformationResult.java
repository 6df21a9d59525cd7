/*
 * Declares the result of turning teams into scheduling resource groups: a bidirectional
 * team-to-group mapping, the teams left without a group, and the groups.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Set;

public interface ITeamTransformationResult {

    BiMap<ITeam, IResourceGroup> getTeamGroupMapping();

    Set<ITeam> getIgnoredTeams();

    Set<IResourceGroup> getResourceGroups();

}
