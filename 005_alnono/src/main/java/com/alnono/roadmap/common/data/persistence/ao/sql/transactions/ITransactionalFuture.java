package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

/**
 * A value that is known once the statements of a transaction before it have run.
 */
public interface ITransactionalFuture<TResult> {

    TResult get();
}
