/*
 * Empties every table of the connected database and restarts its identity or auto-increment
 * counters, choosing vendor SQL from the product name in the JDBC metadata. reset opens a
 * connection only to detect the vendor and version, and for MySQL the catalog name. Each vendor
 * method then runs its statements through the inherited sql helper, using anonymous IUpdate or
 * IQuery callbacks that write raw SQL into an AOQueryGenerator. The MySQL script is built once and
 * kept in a static field shared by all instances.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class DBResetSQL extends BaseAOPersistenceSQL {

    private static final Log LOGGER = Log.with(DBResetSQL.class);

    private final ActiveObjectsUtilities activeObjectsUtilities;

    public DBResetSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.activeObjectsUtilities = activeObjectsUtilities;
    }

    /**
     * Null until the first MySQL reset, then holds the full script built from that connection's
     * catalog. Later resets reuse it without reading INFORMATION_SCHEMA again, so the catalog and
     * table list stay as they were at the first call.
     */
    private static String mySqlCachedQuery = null;

    public void reset() throws Exception {
        Connection conn = activeObjectsUtilities.getOrCreateConnection();
        try {
            // Lowercased so the contains checks ignore vendor casing, e.g. "PostgreSQL" becomes
            // "postgresql". The checks run in order, so "hsql" is tested first.
            String dbType = conn.getMetaData().getDatabaseProductName().toLowerCase();
            LOGGER.info("Resetting Database: " + dbType);
            if (dbType.contains("hsql")) {
                // The major version picks the strategy: 1 goes to the per-table delete in
                // resetHsqlOld, and 2 or higher goes to the single TRUNCATE SCHEMA.
                int major = conn.getMetaData().getDatabaseMajorVersion();
                if (major < 2) {// HSQL 1.x
                    resetHsqlOld();
                } else {// HSQL 2.x or later
                    resetHsql();
                }
            } else if (dbType.contains("mysql")) {
                resetMySQL(conn);
            } else if (dbType.contains("postgresql")) {
                resetPostgreSQL();
            } else if (dbType.contains("microsoft sql server")) {
                resetSQLServer();
            } else if (dbType.contains("oracle")) {
                resetOracle();
            } else {
                // Any other product fails here; the finally block still closes the connection.
                throw new RuntimeException("Unknow database type '" + dbType + "'. Unable to reset.");
            }
        } finally {
            // The vendor methods send their SQL through sql() rather than this connection, and
            // resetMySQL only reads its catalog name, so closing here is the last use.
            DbUtils.closeQuietly(conn);
        }
    }

    private void resetHsql() throws Exception {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // A single statement empties all tables in the PUBLIC schema and restarts identity
                // columns. NO CHECK skips foreign-key checks, so table order does not matter.
                generator.raw("TRUNCATE SCHEMA public RESTART IDENTITY AND COMMIT NO CHECK");
            }
        });
    }

    /**
     * Referential integrity is switched off around the per-table deletes so rows can go in any
     * order despite foreign keys. If a delete throws, the final statement that switches it back on
     * is not reached.
     */
    private void resetHsqlOld() throws Exception {
        // disable referential integrity and get all relevant table names
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw("SET REFERENTIAL_INTEGRITY FALSE");
            }
        });
        Set<String> tables = sql(new IQuery<Set<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw(
                        "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.system_tables WHERE TABLE_TYPE = 'TABLE' and TABLE_SCHEM = 'PUBLIC' ");
            }

            @Override
            public Set<String> handleResult(ResultSet rs) throws Exception {
                Set<String> tables = new HashSet<>();
                while (rs.next()) {
                    // Tables whose name starts with DUAL_ are left out of the cleanup.
                    if (!rs.getString(1).startsWith("DUAL_")) {
                        tables.add(rs.getString(1));
                    }
                }
                return tables;
            }
        });
        //force delete all tables
        for (final String table : tables) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.raw("DELETE FROM " + table);
                }
            });
            // reset the id_other column autoincrement
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // Every collected table is emptied above, but AODOORSTOP is the one table
                    // excluded from restarting ID_OTHER at 1.
                    if (!"AODOORSTOP".equals(table)) {
                        generator.raw("ALTER TABLE " + table + " ALTER COLUMN ID_OTHER RESTART WITH 1");
                    }
                }
            });
        }
        // enable referential integrity
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw("SET REFERENTIAL_INTEGRITY TRUE");
            }
        });
    }

    private void resetPostgreSQL() throws Exception {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // This anonymous PL/pgSQL block builds one TRUNCATE naming every table in the
                // public schema, each quoted with quote_ident. For tables a and b it executes
                // "TRUNCATE TABLE a, b RESTART IDENTITY CASCADE"; RESTART IDENTITY resets the
                // sequences, and CASCADE lets the truncation pass foreign keys.
                generator.raw("DO\n" + "$func$\n" + "BEGIN\n" + "   EXECUTE (\n" + "      SELECT 'TRUNCATE TABLE '\n"
                        + "             || string_agg(quote_ident(t.tablename), ', ')\n"
                        + "             || ' RESTART IDENTITY CASCADE'\n" + "      FROM   pg_tables t\n"
                        + "      WHERE  t.schemaname = 'public'\n" + "   );\n" + "END\n" + "$func$;");
            }
        });
    }

    private void resetSQLServer() throws Exception {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // sp_MSForEachTable runs each command once per table, with ? replaced by the table
                // name. The order matters: constraints are disabled, rows deleted, identities
                // reseeded to 0, then constraints re-enabled WITH CHECK.
                generator.raw("EXEC sp_MSForEachTable \"ALTER TABLE ? NOCHECK CONSTRAINT all\""
                        + "\nEXEC sp_MSForEachTable \"DELETE FROM ?\"" + "\nEXEC sp_MSForEachTable \"DBCC CHECKIDENT ( '?', RESEED, 0)\""
                        + "EXEC sp_MSForEachTable \"ALTER TABLE ? WITH CHECK CHECK CONSTRAINT all\"\n");
            }
        });
    }

    private void resetMySQL(final Connection conn) throws Exception {
        if (mySqlCachedQuery == null) {
            // Returns one row per table in the connection's catalog: column 1 holds a DELETE
            // statement and column 2 an auto_increment=1 ALTER.
            mySqlCachedQuery = sql(new IQuery<String>() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.raw(
                            "SELECT Concat('DELETE FROM ', TABLE_NAME, '; '), Concat('ALTER TABLE ', TABLE_NAME, ' auto_increment=1; ') FROM INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = '"
                                    + conn.getCatalog() + "';");
                }

                @Override
                public String handleResult(ResultSet set) throws Exception {
                    // Deletes and resets are collected separately so that every DELETE comes
                    // before any ALTER, all inside disabled foreign-key checks. For tables A and B
                    // the result is "SET FOREIGN_KEY_CHECKS = 0;DELETE FROM A; DELETE FROM B;
                    // ALTER TABLE A auto_increment=1; ALTER TABLE B auto_increment=1; SET
                    // FOREIGN_KEY_CHECKS = 1;".
                    String retVal = "SET FOREIGN_KEY_CHECKS = 0;";
                    List<String> deleteStrings = Lists.newArrayList();
                    List<String> autoIncrementStrings = Lists.newArrayList();
                    while (set.next()) {
                        deleteStrings.add(set.getString(1));
                        autoIncrementStrings.add(set.getString(2));
                    }
                    for (String deleteString : deleteStrings) {
                        retVal += deleteString;
                    }
                    for (String autoIncrementString : autoIncrementStrings) {
                        retVal += autoIncrementString;
                    }
                    retVal += "SET FOREIGN_KEY_CHECKS = 1;";
                    return retVal;
                }
            });
        }

        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The whole multi-statement script is sent as one raw update.
                generator.raw(mySqlCachedQuery);
            }
        });
    }

    private void resetOracle() throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The work is done by a database-side procedure named reset_user_tables, which
                // must already exist in the schema.
                generator.raw("BEGIN reset_user_tables(); END;");
            }
        });
    }

}
