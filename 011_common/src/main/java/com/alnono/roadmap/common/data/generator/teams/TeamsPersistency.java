/*
 * Persists every team configuration of a teams configuration against one plan. The constructor
 * creates a single TeamPersistency, which in turn creates a single ResourcePersistency. persist
 * then hands each team configuration to that TeamPersistency in reverse list order.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;

import java.sql.SQLException;
import java.util.List;

public class TeamsPersistency {

    /**
     * Shared by every call to persist, so all teams go through the same TeamPersistency and its
     * ResourcePersistency.
     */
    private final TeamPersistency teamPersistence;

    public TeamsPersistency(PortfolioPersonPersistence personPersistence,
                            PortfolioAbilityPersistence abilityPersistence,
                            PortfolioTeamPersistence teamPersistence,
                            PortfolioResourcePersistence resourcePersistence,
                            PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
                            PortfolioPresenceIntervalPersistence presenceIntervalPersistence,
                            PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
        this.teamPersistence = new TeamPersistency(personPersistence, abilityPersistence, teamPersistence,
                resourcePersistence, availabilityIntervalPersistence, presenceIntervalPersistence,
                absenceIntervalPersistence);
    }

    /**
     * Returns nothing, so the persisted teams are not collected here. With teams [T1, T2] the
     * order is T2 then T1, and within each team the resources are also handled from last to first.
     * An empty list persists nothing. Either exception from a team ends the loop, and nothing in
     * this method undoes the teams handled before it.
     */
    public void persist(ITeamsConfiguration configuration, IPlan plan) throws PersistenceException, SQLException {
        List<ITeamConfiguration> teamConfigurations = Lists.reverse(configuration.getTeamConfigurations());
        for (ITeamConfiguration teamConfiguration : teamConfigurations) {
            teamPersistence.persistTeam(teamConfiguration, plan);
        }
    }

}
