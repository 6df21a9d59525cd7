/*
 * One repair pass that checks and fixes stored data over a given connection.
 */
package com.alnono.roadmap.common.data.integrity;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseIntegrityChecker {

	void checkAndFix(Connection connection) throws SQLException;

}
