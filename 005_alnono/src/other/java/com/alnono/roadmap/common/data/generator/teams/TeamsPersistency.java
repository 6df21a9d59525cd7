/*
 * Writes every team of a teams configuration for a plan, last team first, handing each one to a
 * single reused team writer.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

public class TeamsPersistency
{
    private final TeamPersistency teamPersistence = new TeamPersistency();

    public void persist(ITeamsConfiguration configuration, IPlan plan) throws PersistenceException, SQLException
    {
        // Lists.reverse gives a reversed view, not a copy. The team each call returns is not kept
        // here.
        List<ITeamConfiguration> teamConfigurations = Lists.reverse(configuration.getTeamConfigurations());

        for (ITeamConfiguration teamConfiguration : teamConfigurations)
        {
            teamPersistence.persistTeam(teamConfiguration, plan);
        }
    }
}
