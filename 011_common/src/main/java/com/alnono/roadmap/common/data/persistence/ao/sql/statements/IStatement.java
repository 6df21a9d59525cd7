package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

/**
 * An SQL statement callback: writes its SQL into the generator.
 */
public interface IStatement {

	void sql(AOQueryGenerator generator) throws Exception;

}
