/*
 * Adds to the team persistence plan listings, with or without persons, and one update of a team's
 * velocity settings.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.ITeam;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the teams of plans.
 */
public interface PortfolioTeamPersistence extends ITeamPersistence {

    List<ITeam> listCustom(String planId) throws SQLException;

    List<ITeam> listCustomWithPersons(String planId, boolean enrich) throws SQLException;

    /**
     * All three settings are boxed and may be passed as null.
     */
    void updateVelocitySettings(String teamId, Double velocity, Double incrementalAdjustment, Boolean autoAdjustToAbsences) throws SQLException;
}
