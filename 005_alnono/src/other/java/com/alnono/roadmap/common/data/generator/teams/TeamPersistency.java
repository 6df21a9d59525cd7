/*
 * Creates one team for a plan from its configuration and saves it through the team store from the
 * context's persistence layer. It then persists each of that team's resources against the saved
 * team through a resource writer that is reused across teams.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ITeamPersistence;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import java.sql.SQLException;
import java.util.List;

public class TeamPersistency
{
    private final ITeamPersistence peristency;

    private final ResourcePersistency resourcePersistency = new ResourcePersistency();

    public TeamPersistency()
    {
        this.peristency = Context.getPersistenceLayer().teams();
    }

    /**
     * Package-private and called once per team by TeamsPersistency. Returns the team as returned
     * by the store.
     */
    ITeam persistTeam(ITeamConfiguration configuration, IPlan plan) throws PersistenceException, SQLException
    {
        // create new object
        ITeam team = new RestTeam(null, null, null);
        // The plan is set before saving so that the stored team belongs to it.
        team.setPlan(plan);
        
        // set values
        String title = configuration.getTitle();
        team.setTitle(title);

        PlanningMode planningMode = configuration.getPlanningMode();
        team.setPlanningMode(planningMode);

        // save team
        ITeam persistedTeam = peristency.persist(team);

        // resources are persisted in reverse order
        List<IResourceConfiguration> resourceConfigurations = Lists.reverse(configuration.getResourceConfigurations());

        // Resources receive the persisted team rather than the local object. An empty resource
        // list yields a team with no resources, and an exception from any resource ends the method
        // without returning the team.
        for (IResourceConfiguration resourceConfiguration : resourceConfigurations)
        {
            resourcePersistency.persistResource(resourceConfiguration, persistedTeam, plan);
        }

        return persistedTeam;
    }
}
