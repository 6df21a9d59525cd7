package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Query generator for HSQLDB, which takes the generator's default SQL.
 */
public class HSQLQueryGenerator extends AOQueryGenerator {

    public HSQLQueryGenerator(Connection connection, ActiveObjectsUtilities activeObjectsUtilities) throws SQLException {
        super(connection, activeObjectsUtilities);
    }
}
