/*
 * Runs groups of SQL statements as one JDBC transaction on a single connection. Each transaction
 * method turns auto-commit off, runs its statements in list order through the inherited
 * sql(statement, connection, false) call, and then commits. Its finally block then rolls back
 * anything uncommitted, restores auto-commit and closes the connection. Most methods fetch the
 * connection from the shared utilities, but handleUpdatesInTransaction takes it from its caller,
 * and executeStatementsInTransaction only runs statements and leaves commit and close to whoever
 * called it. If any statement throws, the commit is skipped and the rollback undoes the earlier
 * statements of the group.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IStatement;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class BaseTransactionalAOPersistenceSQL extends BaseAOPersistenceSQL {

    private final ActiveObjectsUtilities activeObjectsUtilities;

    public BaseTransactionalAOPersistenceSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.activeObjectsUtilities = activeObjectsUtilities;
    }

    /**
     * Owns the given connection from here on: it is closed before this method returns, whether the
     * updates succeed or fail, so the caller must not use it afterwards.
     */
    protected void handleUpdatesInTransaction(List<IUpdate> updates, Connection connection) throws SQLException {
        try { // try-finally to ensure we reset auto commit and close
            connection.setAutoCommit(false);
            for (IUpdate update : updates) {
                sql(update, connection, false);
            }
            connection.commit();
        } finally {
            if (connection != null) {
                // Also runs after a successful commit, when nothing is pending and the rollback
                // has no effect; it only matters when a statement or the commit threw.
                rollbackQuietly(connection);
                restoreAndClose(connection);
            }
        }
    }

    protected void handleInsertsInTransaction(List<IInsert> inserts) throws SQLException {
        Connection connection = null;
        try {
            connection = activeObjectsUtilities.getOrCreateConnection();
            connection.setAutoCommit(false);
            for (IInsert insert : inserts) {
                sql(insert, connection, false);
            }
            connection.commit();
        } finally {
            if (connection != null) {
                rollbackQuietly(connection);
                restoreAndClose(connection);
            }
        }
    }

    /**
     * The callback may run any statements on the open, non-auto-commit connection; its value is
     * returned only after the commit succeeds, and the connection is closed here afterwards.
     */
    protected <TRetVal> TRetVal inCustomTransaction(ICustomTransaction<TRetVal> callback) throws SQLException {
        Connection connection = null;
        try {
            connection = activeObjectsUtilities.getOrCreateConnection();
            connection.setAutoCommit(false);
            TRetVal retVal = callback.execute(connection);
            connection.commit();
            return retVal;
        } finally {
            if (connection != null) {
                rollbackQuietly(connection);
                restoreAndClose(connection);
            }
        }
    }

    /**
     * Statements that are neither IQuery nor IUpdate are skipped and query results are discarded.
     * A statement implementing both interfaces runs as a query because that check comes first.
     */
    protected void executeStatementsInTransaction(List<IStatement> statements, Connection connection) throws SQLException {
        for (IStatement statement : statements) {
            if (statement instanceof IQuery) {
                sql((IQuery<?>) statement, connection, false);
            } else if (statement instanceof IUpdate) {
                sql((IUpdate) statement, connection, false);
            }
        }
    }

    protected void handleInTransactionWithoutResults(List<IStatement> statements) throws SQLException {
        Connection connection = null;
        try {
            connection = activeObjectsUtilities.getOrCreateConnection();
            connection.setAutoCommit(false);
            executeStatementsInTransaction(statements, connection);
            connection.commit();
        } finally {
            if (connection != null) {
                rollbackQuietly(connection);
                restoreAndClose(connection);
            }
        }
    }

    /**
     * Results come back one per query in list order, e.g. queries [a, b] give [result of a, result
     * of b]. On failure the exception propagates and the partial results are dropped.
     */
    protected <TQueryResult> List<TQueryResult> handleInTransaction(List<IQuery<TQueryResult>> queries)
            throws SQLException {
        List<TQueryResult> retVal = Lists.newArrayList();
        Connection connection = null;
        try {
            connection = activeObjectsUtilities.getOrCreateConnection();
            connection.setAutoCommit(false);
            for (IQuery<TQueryResult> query : queries) {
                TQueryResult result = sql(query, connection, false);
                retVal.add(result);
            }
            connection.commit();
        } finally {
            if (connection != null) {
                rollbackQuietly(connection);
                restoreAndClose(connection);
            }
        }
        return retVal;
    }

    /**
     * Switches auto-commit back on, then closes the connection even if that fails.
     */
    private static void restoreAndClose(Connection connection) throws SQLException {
        try {
            connection.setAutoCommit(true);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Undoes what the transaction has not committed; a failing rollback is ignored, so the first
     * error stays the one thrown.
     */
    private static void rollbackQuietly(Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException ex) {
            // ignored, see above
        }
    }

}
