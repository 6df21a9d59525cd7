package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;

/**
 * Query whose result is stored when it runs, so that later statements of the same transaction can read it
 * through {@link #get()}.
 */
public abstract class ResultAwareQuery<TResult> implements IResultAwareQuery<TResult> {

    private TResult result;

    public abstract void sql(AOQueryGenerator generator) throws Exception;

    public abstract TResult handleAndStoreResult(ResultSet result) throws Exception;

    @Override
    public TResult get() {
        return result;
    }

    @Override
    public IQuery<TResult> query() {
        return new IQuery<TResult>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                ResultAwareQuery.this.sql(generator);
            }

            @Override
            public TResult handleResult(ResultSet set) throws Exception {
                result = handleAndStoreResult(set);
                return result;
            }
        };
    }
}
