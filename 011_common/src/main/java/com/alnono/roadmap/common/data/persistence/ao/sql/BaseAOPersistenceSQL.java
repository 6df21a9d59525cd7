/*
 * Runs SQL that caller-supplied callbacks build, against an Active Objects connection, and hands
 * the outcome back to those callbacks. Each execution creates an AOQueryGenerator for the
 * connection, lets the callback fill it, builds a PreparedStatement from it, executes it, then
 * passes the result set or generated key to the callback. Each phase is timed, and the timings can
 * be logged when the callback's sql method carries @Verbose. Statements and result sets are closed
 * in finally blocks, and the connection is closed only when the closeConnection flag is set.
 * Static helpers turn SQL NULL columns into Java nulls instead of primitive defaults.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IVoidQuery;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbutils.DbUtils;

/**
 * Contains methods for SQL generation and execution.<br/>
 * Offers methods for insert, query and update operations.
 * 
 */
public abstract class BaseAOPersistenceSQL {

	/**
	 * Logger used by logQueryError only when the callback's enclosing-class logger cannot be used.
	 */
	private static final Log LOGGER = Log.with(BaseAOPersistenceSQL.class);

	/**
	 * Fields are total ms, then C (generator creation), G (SQL generation), X (execution) and R
	 * (result handling); insert and update pass 0 for R, so C=3, G=5, X=20 gives "28ms (C: 3, G:
	 * 5, X: 20, R: 0) | \t<sql>".
	 */
	private static final String QUERY_LOG_PATTERN = "%dms (C: %d, G: %d, X: %d, R: %d) | \t%s";

	/**
	 * Source of the default connection for the overloads without a Connection argument, and passed
	 * to every generator created here.
	 */
	private ActiveObjectsUtilities activeObjectsUtilities;

	public BaseAOPersistenceSQL(ActiveObjectsUtilities activeObjectsUtilities) {
		this.activeObjectsUtilities = activeObjectsUtilities;
	}

	protected ActiveObjectsUtilities getActiveObjectsUtilities() {
		return activeObjectsUtilities;
	}

	/**
	 * Logs only when the sql(AOQueryGenerator) method on the callback's runtime class has the
	 * Verbose annotation, using a logger named after the class that encloses the callback. Any
	 * exception, such as a missing public sql method, is swallowed so that logging cannot fail a
	 * query that already succeeded.
	 */
	private static void logQueryIfVerbose(Object callback,
			String queryWithTimes, String additionalData, Connection connection) {
		try {
			Method sqlMethod = callback.getClass()
					.getMethod("sql", AOQueryGenerator.class);

			if (sqlMethod.isAnnotationPresent(Verbose.class)) {
				Log logger = Log.with(callback.getClass().getEnclosingClass());

				logger.info(connection.getMetaData().getURL());
				logger.info(queryWithTimes);
				if (additionalData != null) {
					logger.info(additionalData);
				}
			}

		} catch (Exception ex) {
			// logging must never make the query fail
		}
	}

	/**
	 * Query and parameters may still be null here when the failure happened before
	 * generator.getSql() was reached.
	 */
	private static void logQueryError(Object callback, String query,
			String additionalData) {
		try {
			Log logger = Log.with(callback.getClass().getEnclosingClass());
			logger.error(query);
			if (additionalData != null) {
				logger.error(additionalData);
			}
		} catch (Exception ex) {
			// fallback, no need to fail down
			LOGGER.error(query);
			if (additionalData != null) {
				LOGGER.error(additionalData);
			}
		}
	}

	/**
	 * Adapts the void callback to IQuery<Void>, so it takes the query path with the default
	 * connection and closes that connection afterwards.
	 */
	protected void sql(final IVoidQuery sql) throws SQLException {
		sql(new IQuery<Void>() {

			@Override
			public void sql(AOQueryGenerator query) throws Exception {
				sql.sql(query);
			}

			@Override
			public Void handleResult(ResultSet result) throws Exception {
				sql.handleResult(result);
				return null;
			}

		});
	}

	/**
	 * Gets a connection from the utilities but uses the two-argument overload, which leaves that
	 * connection open.
	 */
	protected String sql(IInsert callback) throws SQLException {
		return sql(callback, activeObjectsUtilities.getOrCreateConnection());
	}

	/**
	 * Unlike the matching query and update overloads, this passes false, so the caller keeps
	 * ownership of the connection after an insert.
	 */
	protected String sql(IInsert callback, Connection connection)
			throws SQLException {
		return sql(callback, connection, false);
	}

	protected String sql(IInsert callback, Connection connection,
			boolean closeConnection) throws SQLException {
		PreparedStatement statement = null;
		ResultSet generatedKeys = null;
		String query = null, additionalData = null;
		String ret = null;

		long initConnectionTime = 0;
		long queryGenerationTime = 0;
		long executionTime = 0;

		long currentTime = System.currentTimeMillis();

		try {

			// generate the query
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(
					connection, activeObjectsUtilities);

			// The C timing covers only the creation of the generator for this connection.
			initConnectionTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			callback.sql(generator);

			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			queryGenerationTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			DatabaseMetaData meta = connection.getMetaData();

			String databaseType = meta.getDatabaseProductName().toLowerCase();
			// The product name is lowercased before the "hsql" check. Only HSQL below major
			// version 2 takes the IDENTITY() path; every other database passes "ID_OTHER" to
			// generateStatement and reads the key from getGeneratedKeys.
			if (databaseType.contains("hsql")
					&& (meta.getDatabaseMajorVersion() < 2)) {

				// hsql before version 2 needs two steps:
				// first the insert and then fetching the generated id in a
				// separate step, use IDENTITY() with a separate query
				statement = generator.generateStatement(connection);

				statement.executeUpdate();

				executionTime = System.currentTimeMillis() - currentTime;
				currentTime = System.currentTimeMillis();

				String lastId = null;

				// This extra Statement is closed in its own finally block, because the outer
				// finally block closes only statement and generatedKeys.
				Statement identityStatement = connection.createStatement();
				try {
					generatedKeys = identityStatement
							.executeQuery("CALL IDENTITY()");
					if (generatedKeys.next()) {
						// Read through getString, so a NULL or empty identity value leaves the key
						// null.
						lastId = BaseAOPersistenceSQL.getString(generatedKeys,
								1);
					}
				} finally {
					DbUtils.closeQuietly(identityStatement);
				}

				ret = lastId;

			} else {
				statement = generator
						.generateStatement(connection, "ID_OTHER");

				// execute
				statement.executeUpdate();

				executionTime = System.currentTimeMillis() - currentTime;
				currentTime = System.currentTimeMillis();

				generatedKeys = statement.getGeneratedKeys();
				String lastId = null;
				if (generatedKeys.next()) {
					lastId = String
							.valueOf(BaseAOPersistenceSQL.getLong(
									generatedKeys, 1));
				}

				ret = lastId;
			}

			// notify the result handler
			callback.hanldeResult(ret);

			// The handler runs before this logging call. If the handler throws, nothing is logged
			// as verbose, and the error path wraps the exception instead.
			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, initConnectionTime
							+ queryGenerationTime + executionTime,
							initConnectionTime, queryGenerationTime,
							executionTime, 0, query), additionalData,
					connection);
		} catch (Exception ex) {

			// Every failure is rethrown as SQLException, with the query text in the message
			// ("null" if it failed before generation) and the original exception as cause.
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL " + "[" + query
					+ " ] ", ex);
		} finally {
			// close up our statements
			DbUtils.closeQuietly(generatedKeys);
			DbUtils.closeQuietly(statement);
			// Closing here means a connection passed in with true cannot be used again by the
			// caller.
			if (closeConnection) {
				DbUtils.closeQuietly(connection);
			}
		}

		return ret;
	}

	protected <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback)
			throws SQLException {
		return sql(callback, activeObjectsUtilities.getOrCreateConnection());
	}

	/**
	 * Closes the supplied connection after the query, unlike the two-argument insert overload.
	 */
	protected <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback,
			Connection connection) throws SQLException {
		return sql(callback, connection, true);
	}

	protected <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback,
			Connection connection, boolean closeConnection) throws SQLException {
		ResultSet set = null;
		PreparedStatement statement = null;
		TReturnValue ret = null;
		String query = null, additionalData = null;

		long initConnectionTime = 0;
		long queryGenerationTime = 0;
		long executionTime = 0;
		long resultHandlingTime = 0;

		long currentTime = System.currentTimeMillis();

		try {

			// generate the query
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(
					connection, activeObjectsUtilities);

			initConnectionTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			// generate our sql
			callback.sql(generator);

			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			queryGenerationTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			// generate our statement based on the generated sql
			statement = generator.generateStatement(connection);

			// The result set is closed in finally, so handleResult must read everything it needs
			// before it returns.
			set = statement.executeQuery();

			executionTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			// handle result
			ret = callback.handleResult(set);

			// Only this path measures R. Verbose logging happens only after the handler has
			// returned successfully.
			resultHandlingTime = System.currentTimeMillis() - currentTime;

			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, initConnectionTime
							+ queryGenerationTime + executionTime
							+ resultHandlingTime, initConnectionTime,
							queryGenerationTime, executionTime,
							resultHandlingTime, query), additionalData,
					connection);
		} catch (Exception ex) {
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL " + "[" + query
					+ " ] ", ex);
		} finally {
			// close up our statements
			DbUtils.closeQuietly(set);
			DbUtils.closeQuietly(statement);
			if (closeConnection) {
				DbUtils.closeQuietly(connection);
			}
		}

		return ret;
	}

	protected void sql(IUpdate callback) throws SQLException {
		sql(callback, activeObjectsUtilities.getOrCreateConnection());
	}

	protected void sql(IUpdate callback, Connection connection)
			throws SQLException {
		// Closes the supplied connection after the update, in the same way as the query overload.
		sql(callback, connection, true);
	}

	protected void sql(IUpdate callback, Connection connection,
			boolean closeConnection) throws SQLException {
		PreparedStatement statement = null;
		String query = null, additionalData = null;

		long initConnectionTime = 0;
		long queryGenerationTime = 0;
		long executionTime = 0;

		long currentTime = System.currentTimeMillis();

		try {
			// generate the query
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(
					connection, activeObjectsUtilities);

			initConnectionTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			// generate our sql
			callback.sql(generator);

			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			queryGenerationTime = System.currentTimeMillis() - currentTime;
			currentTime = System.currentTimeMillis();

			// generate our statement based on the generated sql
			statement = generator.generateStatement(connection);
			// The update count is discarded, so an update that matches no rows still counts as
			// success.
			statement.executeUpdate();

			executionTime = System.currentTimeMillis() - currentTime;

			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, initConnectionTime
							+ queryGenerationTime + executionTime,
							initConnectionTime, queryGenerationTime,
							executionTime, 0, query), additionalData,
					connection);
		} catch (Exception ex) {
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL " + "[" + query
					+ " ] ", ex);
		} finally {
			DbUtils.closeQuietly(statement);
			if (closeConnection) {
				DbUtils.closeQuietly(connection);
			}
		}
	}

	/**
	 * Maps both SQL NULL and an empty string to null, so '' gives null and 'a' gives "a".
	 */
	public static String getString(ResultSet resultSet, int column)
			throws SQLException {
		String retVal = resultSet.getString(column);
		if (resultSet.wasNull()) {
			retVal = null;
		} else if ("".equals(retVal)) {
			retVal = null;
		}
		return retVal;
	}

	/*
	 * This methods are just helper so we can handle null values, in for example
	 * int variables.
	 */
	public static Integer getInt(ResultSet resultSet, int column)
			throws SQLException {
		// JDBC getInt returns 0 for NULL. Calling wasNull immediately after the get is what tells
		// a stored 0 apart from NULL.
		Integer retVal = resultSet.getInt(column);

		if (resultSet.wasNull()) {
			retVal = null;
		}

		return retVal;
	}

	public static Boolean getBoolean(ResultSet resultSet, int column)
			throws SQLException {
		// getBoolean returns false for NULL, so wasNull decides whether the result is false or
		// null.
		Boolean retVal = resultSet.getBoolean(column);

		if (resultSet.wasNull()) {
			retVal = null;
		}

		return retVal;
	}

	public static Double getDouble(ResultSet resultSet, int column)
			throws SQLException {
		// getDouble returns 0.0 for NULL, so wasNull is checked before the boxed value is
		// returned.
		Double retVal = resultSet.getDouble(column);

		if (resultSet.wasNull()) {
			retVal = null;
		}

		return retVal;
	}

	/*
	 * This methods are just helper so we can handle null values, in for example
	 * int variables.
	 */
	protected static Long getLong(ResultSet resultSet, int column)
			throws SQLException {
		// Used by the insert path to read generated keys, where a NULL key becomes null instead of
		// 0.
		Long retVal = resultSet.getLong(column);

		if (resultSet.wasNull()) {
			retVal = null;
		}

		return retVal;
	}

	/*
	 * This methods are just helper so we can handle null values, in for example
	 * int variables.
	 */
	protected static Integer getInteger(ResultSet resultSet, int column)
			throws SQLException {
		// Behaves the same as getInt, but is only visible to subclasses.
		Integer retVal = resultSet.getInt(column);

		if (resultSet.wasNull()) {
			retVal = null;
		}

		return retVal;
	}

	/*
	 * Debugging helper, prints the result set to standard out.
	 */
	@Deprecated
	protected static void printResultSet(ResultSet set) throws Exception {
		// Prints a comma-separated header row, then one line per row using 1-based column indexes.
		// It moves the cursor to the end of the set, so callers cannot read the rows afterwards.
		ResultSetMetaData rsmd = set.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		for (int i = 1; i <= numberOfColumns; i++) {
			if (i > 1)
				System.out.print(",  ");
			String columnName = rsmd.getColumnName(i);
			System.out.print(columnName);
		}
		System.out.println("");

		while (set.next()) {
			for (int i = 1; i <= numberOfColumns; i++) {
				if (i > 1)
					System.out.print(",  ");
				String columnValue = set.getString(i);
				System.out.print(columnValue);
			}
			System.out.println("");
		}
	}
}
