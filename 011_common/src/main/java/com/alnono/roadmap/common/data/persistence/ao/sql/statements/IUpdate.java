package com.alnono.roadmap.common.data.persistence.ao.sql.statements;

/**
 * SQL update, delete or insert statement callback without result.
 */
public interface IUpdate extends IStatement {

}
