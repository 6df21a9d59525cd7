/*
 * Empties every table of the connected database and restarts its generated ids, choosing the SQL
 * from the product name in the connection's metadata. reset takes a connection only to read that
 * metadata and, for MySQL, the catalog name, and always closes it at the end; the statements run
 * through the inherited sql helper, with IUpdate for statements and IQuery for reads whose
 * ResultSet becomes a value. HSQLDB 2 and later and PostgreSQL each need one statement; older
 * HSQLDB and MySQL first list the tables and then delete from each; SQL Server loops over its
 * tables with a system procedure, and Oracle calls a reset_user_tables procedure that must already
 * exist in the database.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBResetSQL extends BaseAOPersistenceSQL {
    private final static Logger LOGGER = LoggerFactory.getLogger(DBResetSQL.class);
    /**
     * Static, so the script built from the catalog seen on the first MySQL reset is reused by
     * every later reset in this class loader.
     */
    private static String mySqlCachedQuery = null;

    public static void reset() throws Exception {
        Connection conn = Context.getPersistenceLayer().getOrCreateConnection();
        try{
            // Lower-casing makes the contains checks below case-insensitive, e.g. "HSQL Database
            // Engine" becomes "hsql database engine" and matches "hsql".
            String dbType = conn.getMetaData().getDatabaseProductName().toLowerCase();
            LOGGER.info("Resetting Database: " + dbType);

            if (dbType.contains("hsql")) {
                int major = conn.getMetaData().getDatabaseMajorVersion();

                // Major version 1 takes the per-table path; 2 and above use a single TRUNCATE
                // SCHEMA.
                if (major < 2) {
                    resetHsqlOld();
                } else {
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
                // The finally block still closes the connection when the product is not
                // recognised.
                throw new RuntimeException("Unknow database type '" + dbType + "'. Unable to reset.");
            }
        } finally{
            DbUtils.closeQuietly(conn);
        }
    }

    private static void resetHsql() throws Exception {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Removes the rows of every table in the public schema, restarts identity
                // counters, skips foreign-key checks and commits, all in one statement.
                generator.raw("TRUNCATE SCHEMA public RESTART IDENTITY AND COMMIT NO CHECK");
            }
        });
    }

    private static void resetHsqlOld() throws Exception {

        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Switching integrity checks off lets the deletes below run in any table order
                // despite foreign keys; they are switched back on after the loop.
                generator.raw("SET REFERENTIAL_INTEGRITY FALSE");
            }
        });

        Set<String> tables = sql(new IQuery<Set<String>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.system_tables WHERE TABLE_TYPE = 'TABLE' and TABLE_SCHEM = 'PUBLIC' ");
            }

            @Override
            public Set<String> handleResult(ResultSet rs) throws Exception {
                Set<String> tables = new HashSet<>();

                while (rs.next()) {
                    // Rows whose table name starts with DUAL_ are left out, so those tables keep
                    // their data.
                    if (!rs.getString(1).startsWith("DUAL_")) {
                        tables.add(rs.getString(1));
                    }
                }
                return tables;
            }
        });

        // For each table the rows are deleted first, then its ID_OTHER counter restarts at 1.
        for (final String table : tables) {
            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.raw("DELETE FROM " + table);
                }
            });

            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // AODOORSTOP loses its rows, but its counter is not restarted.
                    if (!"AODOORSTOP".equals(table)) {
                        generator.raw("ALTER TABLE " + table + " ALTER COLUMN ID_OTHER RESTART WITH 1");
                    }
                }
            });
        }

        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw("SET REFERENTIAL_INTEGRITY TRUE");
            }
        });
    }

    private static void resetPostgreSQL() throws Exception {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Builds a single TRUNCATE over every table in the public schema, quoting each
                // name with quote_ident; RESTART IDENTITY resets the owned sequences and CASCADE
                // also truncates tables that reference them. With no tables the aggregated text is
                // null and the EXECUTE fails.
                generator.raw("DO\n" +
                        "$func$\n" +
                        "BEGIN\n" +
                        "   EXECUTE (\n" +
                        "      SELECT 'TRUNCATE TABLE '\n" +
                        "             || string_agg(quote_ident(t.tablename), ', ')\n" +
                        "             || ' RESTART IDENTITY CASCADE'\n" +
                        "      FROM   pg_tables t\n" +
                        "      WHERE  t.schemaname = 'public'\n" +
                        "   );\n" +
                        "END\n" +
                        "$func$;");
            }
        });
    }

    private static void resetSQLServer() throws Exception {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // sp_MSForEachTable substitutes each table for ?, so every table gets four passes
                // in order: constraints disabled, rows deleted, constraints re-enabled with
                // checking, and the identity reseeded to 0.
                generator.raw("EXEC sp_MSForEachTable \"ALTER TABLE ? NOCHECK CONSTRAINT all\"\n" +
                        "EXEC sp_MSForEachTable \"DELETE FROM ?\"\n" +
                        "EXEC sp_MSForEachTable \"ALTER TABLE ? WITH CHECK CHECK CONSTRAINT all\"\n" +
                        "EXEC sp_MSForEachTable \"DBCC CHECKIDENT ( '?', RESEED, 0)\"");
            }
        });
    }

    private static void resetMySQL(final Connection conn) throws Exception {
        // the generated reset script is built once and reused for later resets
        if (mySqlCachedQuery == null) {
            mySqlCachedQuery = sql(new IQuery<String>() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // One row per table of the connection's catalog, holding a ready DELETE
                    // statement and an auto_increment reset for that table.
                    generator.raw("SELECT Concat('DELETE FROM ', TABLE_NAME, '; '), Concat('ALTER TABLE ', TABLE_NAME, ' auto_increment=1; ') FROM INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = '"+conn.getCatalog()+"';");
                }

                @Override
                public String handleResult(ResultSet set) throws Exception {
                    // All deletes come before all counter resets, wrapped in foreign-key checks
                    // off and on; tables A and B give "SET FOREIGN_KEY_CHECKS = 0;DELETE FROM A;
                    // DELETE FROM B; ALTER TABLE A auto_increment=1; ALTER TABLE B
                    // auto_increment=1; SET FOREIGN_KEY_CHECKS = 1;".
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
        // The whole script goes out as one raw update, so the connection must accept several
        // statements in a single call.
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw(mySqlCachedQuery);
            }
        });
    }

    private static void resetOracle() throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.raw("BEGIN reset_user_tables(); END;");
            }
        });
    }
}
