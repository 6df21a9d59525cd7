/*
 * Pairs a check for whether initialization has happened with an initialize call; both may throw
 * SQLException.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import java.sql.SQLException;

public interface IConfigurationPersistence
{
    boolean isInitialized () throws SQLException;

    void initialize () throws SQLException;
}
