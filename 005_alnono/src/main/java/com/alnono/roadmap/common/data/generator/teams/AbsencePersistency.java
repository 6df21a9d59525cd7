/*
 * Turns one absence configuration into a REST absence entity tied to an already persisted person,
 * and saves it through the absence interval store.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;

public class AbsencePersistency
{
    private final PortfolioAbsenceIntervalPersistence persistence;

    public AbsencePersistency(PortfolioAbsenceIntervalPersistence absenceIntervalPersistence)
    {
        this.persistence = absenceIntervalPersistence;
    }

    public void persistAbsence(IAbsenceConfiguration absenceConfiguration, IPerson persistedPerson, IPlan plan) throws PersistenceException
    {
        // The entity starts with null constructor arguments and gets its person and date range
        // from setters. Start and end dates are copied unchanged from the configuration and are
        // not checked against each other here.
        RestAbsence entity = new RestAbsence(null, null, null);
        entity.setPerson(persistedPerson);
        entity.setStartDate(absenceConfiguration.getStartDate());
        entity.setEndDate(absenceConfiguration.getEndDate());
        
        persistence.persist(entity);
    }
}
