/*
 * Turns one availability configuration into a REST availability entity for an already persisted
 * resource, and saves it through the availability interval store.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;

public class AvailabilityPersistency
{
    private final PortfolioAvailabilityIntervalPersistence persistence;

    public AvailabilityPersistency(PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence)
    {
        this.persistence = availabilityIntervalPersistence;
    }

    public void persistAvailability(IAvailabilityConfiguration availabilityConfiguration, IResource persistedResource, IPlan plan) throws PersistenceException
    {
        // The availability is a boxed Double taken as is from the configuration and passed to the
        // constructor. The resource and the start and end dates are set afterwards, and a null
        // availability is not replaced by a default here.
        Double availability = availabilityConfiguration.getAvailability();
        RestAvailability entity = new RestAvailability(null, null, null, availability);
        entity.setResource(persistedResource);
        entity.setStartDate(availabilityConfiguration.getStartDate());
        entity.setEndDate(availabilityConfiguration.getEndDate());
        
        persistence.persist(entity);
    }
}
