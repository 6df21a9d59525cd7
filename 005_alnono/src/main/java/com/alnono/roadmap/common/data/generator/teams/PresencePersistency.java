/*
 * Turns one presence configuration into a REST presence entity for an already persisted person,
 * and saves it through the presence interval store in the same way the absence writer does.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

public class PresencePersistency
{
    private final PortfolioPresenceIntervalPersistence persistence;

    public PresencePersistency(PortfolioPresenceIntervalPersistence presenceIntervalPersistence)
    {
        this.persistence = presenceIntervalPersistence;
    }

    public void persistPresence(IPresenceConfiguration presenceConfiguration, IPerson persistedPerson, IPlan plan) throws PersistenceException
    {
        // Only the person and the configured start and end dates are set on top of the null
        // constructor arguments before the entity is saved.
        RestPresence entity = new RestPresence(null, null, null);
        entity.setPerson(persistedPerson);
        entity.setStartDate(presenceConfiguration.getStartDate());
        entity.setEndDate(presenceConfiguration.getEndDate());
        
        persistence.persist(entity);
    }
}
