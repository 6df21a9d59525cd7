package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

/**
 * Insert callback that ignores the generated key.
 */
public abstract class InsertAdapter implements IInsert {

	@Override
	public void hanldeResult(String key) throws Exception {
	}

}
