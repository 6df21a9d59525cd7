/*
 * Declares sprint storage on the generic IEntityPersistence of ISprint, plus the sprints of one
 * team.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the sprints of teams.
 */
public interface PortfolioSprintPersistence extends IEntityPersistence<ISprint> {

    /**
     * May raise either PersistenceException or SQLException.
     */
    List<ISprint> listForTeam(String teamId) throws SQLException, PersistenceException;
}
