/*
 * Picks the AOQueryGenerator subclass from the JDBC database product name of the connection. Only
 * a name containing "hsql" is matched; any other database raises an SQLException.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Chooses the query generator for the database behind the connection.
 */
public final class AOQueryGeneratorFactory {

    private AOQueryGeneratorFactory() {
    }

    public static AOQueryGenerator create(Connection connection, ActiveObjectsUtilities activeObjectsUtilities)
            throws SQLException {
        // Lower-casing lets a name such as "HSQL Database Engine" match "hsql".
        String databaseType = connection.getMetaData().getDatabaseProductName().toLowerCase();
        if (databaseType.contains("hsql")) {
            return new HSQLQueryGenerator(connection, activeObjectsUtilities);
        }
        // The message carries the lower-cased product name.
        throw new SQLException("No query generator for database type '" + databaseType + "'");
    }
}
