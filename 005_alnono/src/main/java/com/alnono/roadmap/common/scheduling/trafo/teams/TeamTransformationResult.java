/*
 * Holds the outcome of turning scheduling teams into resource groups: a one-to-one mapping from
 * team to group, plus the set of teams that got no group. The constructor stores the given map and
 * set as they are. Every getter hands back those same objects or views of them.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;

import java.util.Map;
import java.util.Set;

public class TeamTransformationResult implements TeamsTransformationResult {

    private BiMap<SchedulingTeam, IResourceGroup> teamMapping;
    private Set<SchedulingTeam> ignoredTeams;

    public TeamTransformationResult(BiMap<SchedulingTeam, IResourceGroup> biMap, Set<SchedulingTeam> ignoredTeams) {
        this.teamMapping = biMap;
        this.ignoredTeams = ignoredTeams;
    }

    @Override
    public BiMap<SchedulingTeam, IResourceGroup> getTeamGroupMapping() {
        return teamMapping;
    }

    @Override
    public Set<SchedulingTeam> getIgnoredTeams() {
        return ignoredTeams;
    }

    @Override
    public Set<IResourceGroup> getResourceGroups() {
        // Returns the BiMap's value view, which reflects any later change to the mapping.
        return teamMapping.values();
    }

    @Override
    public Optional<IResourceGroup> tryGetResourceGroup(String teamId) {
        // Scans the entries in order and compares team ids, so the first team whose id equals
        // teamId decides; an unknown id gives absent.
        for (Map.Entry<SchedulingTeam, IResourceGroup> entry : teamMapping.entrySet()) {
            if (entry.getKey().getId().equals(teamId)) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.absent();
    }
}
