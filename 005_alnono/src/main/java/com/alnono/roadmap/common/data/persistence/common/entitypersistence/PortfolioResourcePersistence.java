/*
 * Adds to the resource persistence the resources of one team and a mapping from person ids to
 * resource ids within a plan.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IResource;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the resources of plans.
 */
public interface PortfolioResourcePersistence extends IResourceEntityPersistence {

    List<IResource> listForTeam(String teamId) throws SQLException;

    /**
     * Takes a list of person ids and returns a list of ids.
     */
    List<String> getResourceIdsForPersonIds(String planId, List<String> personIds) throws SQLException;
}
