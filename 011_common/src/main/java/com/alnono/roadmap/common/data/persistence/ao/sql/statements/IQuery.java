package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

import java.sql.ResultSet;

/**
 * SQL query statement callback that turns the result set into a value.
 */
public interface IQuery<TReturnValue> extends IStatement {

	TReturnValue handleResult(ResultSet result) throws Exception;

}
