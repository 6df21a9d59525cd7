package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

import java.sql.ResultSet;

/**
 * SQL query statement callback that reads the result set without returning a value.
 */
public interface IVoidQuery extends IStatement {

	void handleResult(ResultSet result) throws Exception;

}
