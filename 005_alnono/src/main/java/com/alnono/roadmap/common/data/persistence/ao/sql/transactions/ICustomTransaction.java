package com.alnono.roadmap.common.data.persistence.ao.sql.transactions;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done on one connection inside a transaction; the caller commits after it returns.
 */
public interface ICustomTransaction<TRetVal> {

    TRetVal execute(Connection connection) throws SQLException;
}
