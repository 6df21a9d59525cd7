package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

/**
 * SQL insert statement callback.
 * 
 */
public interface IInsert extends IStatement {

	/**
	 * Receives the generated key as text, or null when no key was returned.
	 */
	void hanldeResult(String key) throws Exception;

}
