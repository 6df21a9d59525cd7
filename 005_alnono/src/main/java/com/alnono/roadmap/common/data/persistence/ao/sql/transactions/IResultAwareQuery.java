package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

/**
 * A query of a transaction that keeps its result for the statements after it.
 */
public interface IResultAwareQuery<TResult> extends ITransactionalFuture<TResult> {

    IQuery<TResult> query();
}
