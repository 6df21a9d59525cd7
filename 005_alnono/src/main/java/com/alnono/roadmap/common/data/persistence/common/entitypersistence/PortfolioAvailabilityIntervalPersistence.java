/*
 * Adds to the availability interval persistence a lookup of all availability intervals of one
 * resource, selected by resource id.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAvailability;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the availability intervals of resources.
 */
public interface PortfolioAvailabilityIntervalPersistence extends IAvailabilityIntervalPersistence {

    /**
     * The resource is selected by id alone, with no plan id.
     */
    List<IAvailability> listForResource(String resourceId) throws SQLException;
}
