/*
 * Collects statements to be run later as one transaction and tracks the future of the last
 * result-aware query added. Statements accumulate in insertion order in a mutable list. execute()
 * runs them all on a fresh connection with commit and close, while execute(Connection) runs them
 * on the caller's connection and leaves commit and close to the caller.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IStatement;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class SQLTransaction extends BaseTransactionalAOPersistenceSQL {

    private final List<IStatement> statements = Lists.newArrayList();
    private ITransactionalFuture<?> lastFuture;

    private SQLTransaction(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    public static SQLTransaction create(ActiveObjectsUtilities activeObjectsUtilities) {
        return new SQLTransaction(activeObjectsUtilities);
    }

    public List<IStatement> getStatements() {
        return statements;
    }

    public void add(IStatement statement) {
        statements.add(statement);
    }

    /**
     * Appends the other transaction's statements but only returns its last future; this
     * transaction's own last future is left unchanged.
     */
    public <TResult> ITransactionalFuture<TResult> add(SQLTransaction transaction) {
        statements.addAll(transaction.getStatements());
        return transaction.getLastFuture();
    }

    public <TResult> ITransactionalFuture<TResult> add(IResultAwareQuery<TResult> query) {
        statements.add(query.query());
        lastFuture = query;
        return query;
    }

    public <TResult> ITransactionalFuture<TResult> addNonExecutedFuture(ITransactionalFuture<TResult> future) {
        lastFuture = future;
        return future;
    }

    public void execute() throws SQLException {
        handleInTransactionWithoutResults(statements);
    }

    public void execute(Connection connection) throws SQLException {
        executeStatementsInTransaction(statements, connection);
    }

    /**
     * The cast is unchecked: the caller picks TResult, and it must match the stored future.
     * Returns null if no future was ever recorded.
     */
    @SuppressWarnings("unchecked")
    public <TResult> ITransactionalFuture<TResult> getLastFuture() {
        return (ITransactionalFuture<TResult>) lastFuture;
    }
}
