/*
 * Adds to the person persistence two plan-wide listings, each able to include external identifiers
 * or leave them out.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IPerson;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the persons of plans.
 */
public interface PortfolioPersonPersistence extends IPersonEntityPersistence {

    List<IPerson> listAllPersonsForPlan(String planId, boolean includeExternalIdentifiers) throws SQLException;

    /**
     * Takes the same parameters as listAllPersonsForPlan.
     */
    List<IPerson> listAllPersonsWithoutAbilities(String planId, boolean includeExternalIdentifiers) throws SQLException;
}
