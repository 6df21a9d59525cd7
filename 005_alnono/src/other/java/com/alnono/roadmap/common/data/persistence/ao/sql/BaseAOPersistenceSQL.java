/*
 * Runs raw JDBC statements that callbacks build through an AOQueryGenerator, in three forms:
 * queries that map a ResultSet to a value, updates, and inserts that return the generated key.
 * Each form follows the same order: create a generator for the connection, let the callback write
 * SQL, prepare and execute, then time each phase and log it when the callback's sql method carries
 * Verbose. Failures are logged at error level and rethrown as SQLException with the SQL text.
 * Without an explicit connection the persistence layer's connection is used; queries and updates
 * close it afterwards by default, inserts leave it open. The column getters map SQL NULL to Java
 * null.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.alnono.roadmap.common.context.Context;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all AO persistence SQL helpers. Allows raw SQL access to the underlying database via JDBC. Processes of generating/logging SQL statements
 * are wrapped into a uniform interface.
 *
 */
public abstract class BaseAOPersistenceSQL
{

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseAOPersistenceSQL.class);

	/**
	 * Fields in order are total ms, generator creation (C), SQL generation (G), execution (X),
	 * result handling (R), then the SQL, e.g. "12ms (C: 1, G: 2, X: 8, R: 1) | SELECT ...".
	 */
	private static final String QUERY_LOG_PATTERN = "%dms (C: %d, G: %d, X: %d, R: %d) | \t%s";

	/**
	 * Logs the raw query if verbosity is activated for the callback, i.e. its sql(AOQueryGenerator) method is annotated with {@link Verbose}
	 * 
	 * @param callback
	 *            the callback that generated the query
	 * @param query
	 *            the generated SQL query (as String)
	 * @param additionalInfo
	 *            the additional information (e.g. parameter values)
	 * @param connection
	 *            the connection which is used to execute the SQL
	 */
	private static void logQueryIfVerbose(Object callback, String query, String additionalInfo, Connection connection)
	{
		try
		{
			// getMethod looks on the callback's runtime class, so the Verbose annotation has to
			// sit on the anonymous class's own sql override. Any reflection or logging failure
			// lands in the empty catch and does not affect the statement's result.
			Method sqlMethod = callback.getClass().getMethod("sql", new Class<?>[] { AOQueryGenerator.class });
			if (sqlMethod.isAnnotationPresent(Verbose.class))
			{
				// Logging goes under the class that declares the anonymous callback, so queries
				// written in CommonSQL log under CommonSQL's logger.
				Logger logger = LoggerFactory.getLogger(callback.getClass().getEnclosingClass());
				logger.info(connection.getMetaData().getURL());
				logger.info(query);
				if (additionalInfo != null)
				{
					logger.info(additionalInfo);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	private static void logQueryError(Object callback, String query, String additionalInfo)
	{
		try
		{
			// If getting the declaring class's logger throws, the same lines are written through
			// this class's logger instead.
			Logger logger = LoggerFactory.getLogger(callback.getClass().getEnclosingClass());
			logger.error(query);
			if (additionalInfo != null)
			{
				logger.error(additionalInfo);
			}
		}
		catch (Exception ex)
		{
			LOGGER.error(query);
			if (additionalInfo != null)
			{
				LOGGER.error(additionalInfo);
			}
		}
	}

	/**
	 * The void callback is adapted to IQuery<Void> so that it reuses the query path, including
	 * closing the connection afterwards.
	 */
	protected static void sql(final IVoidQuery sql) throws SQLException
	{
		sql(new IQuery<Void>()
		{
			@Override
			public void sql(AOQueryGenerator query) throws Exception
			{
				sql.sql(query);
			}

			@Override
			public Void handleResult(ResultSet result) throws Exception
			{
				sql.handleResult(result);
				return null;
			}
		});
	}

	protected static String sql(IInsert callback) throws SQLException
	{
		return sql(callback, Context.getPersistenceLayer().getOrCreateConnection());
	}

	/**
	 * Unlike the query and update overloads, this overload passes false, so the connection stays
	 * open after the insert.
	 */
	protected static String sql(IInsert callback, Connection connection) throws SQLException
	{
		return sql(callback, connection, false);
	}

	protected static String sql(IInsert callback, Connection connection, boolean closeConnection) throws SQLException
	{
		PreparedStatement statement = null;
		ResultSet generatedKeys = null;
		String query = null;
		String additionalData = null;
		long startTime = System.currentTimeMillis();
		try
		{
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(connection);
			final long initConnectionTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			callback.sql(generator);
			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			final long queryGenerationTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			final DatabaseMetaData meta = connection.getMetaData();
			final String databaseType = meta.getDatabaseProductName().toLowerCase();

			String key = null;
			long executionTime;
			// HSQLDB before major version 2 reads the last generated key with CALL IDENTITY() on a
			// second statement over the same connection. Other databases ask for generated keys of
			// the "ID_OTHER" column and read them as a long. In both branches the key stays null
			// if no row comes back.
			if (databaseType.contains("hsql") && meta.getDatabaseMajorVersion() < 2)
			{
				statement = generator.generateStatement(connection);
				statement.executeUpdate();
				executionTime = System.currentTimeMillis() - startTime;

				Statement identityStatement = connection.createStatement();
				try
				{
					generatedKeys = identityStatement.executeQuery("CALL IDENTITY()");
					if (generatedKeys.next())
					{
						key = getString(generatedKeys, 1);
					}
				}
				finally
				{
					DbUtils.closeQuietly(identityStatement);
				}
			}
			else
			{
				statement = generator.generateStatement(connection, "ID_OTHER");
				statement.executeUpdate();
				executionTime = System.currentTimeMillis() - startTime;
				generatedKeys = statement.getGeneratedKeys();
				if (generatedKeys.next())
				{
					key = String.valueOf(getLong(generatedKeys, 1));
				}
			}

			// The callback sees the key before logging; if it throws, the catch below logs the SQL
			// and rethrows.
			callback.hanldeResult(key);

			// Inserts have no result-handling phase, so R is always logged as 0 and left out of
			// the total.
			final long queryResultHandleTime = 0;
			final long totalTime = initConnectionTime + queryGenerationTime + executionTime;
			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, totalTime, initConnectionTime, queryGenerationTime, executionTime,
							queryResultHandleTime, query),
					additionalData, connection);

			return key;
		}
		catch (Exception ex)
		{
			// query is still null if creating the generator or running the callback failed, so the
			// message then shows "null".
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL [" + query + " ] ", ex);
		}
		finally
		{
			// Cleanup runs on success and on failure; closeQuietly skips null values and swallows
			// close errors.
			DbUtils.closeQuietly(generatedKeys);
			DbUtils.closeQuietly(statement);

			if (closeConnection)
			{
				DbUtils.closeQuietly(connection);
			}
		}
	}

	protected static <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback) throws SQLException
	{
		return sql(callback, Context.getPersistenceLayer().getOrCreateConnection());
	}

	protected static <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback, final Connection connection) throws SQLException
	{
		// The connection is closed after the query by default; pass false to the three-argument
		// form to keep using it.
		return sql(callback, connection, true);
	}

	protected static <TReturnValue> TReturnValue sql(IQuery<TReturnValue> callback, final Connection connection, boolean closeConnection)
			throws SQLException
	{
		PreparedStatement statement = null;
		ResultSet set = null;
		String query = null;
		String additionalData = null;
		long startTime = System.currentTimeMillis();
		try
		{
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(connection);
			final long initConnectionTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			callback.sql(generator);
			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			final long queryGenerationTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			statement = generator.generateStatement(connection);
			set = statement.executeQuery();

			final long executionTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			// handleResult must fully read the ResultSet before returning, because the set and its
			// statement are closed in the finally block.
			TReturnValue retVal = callback.handleResult(set);

			final long resultHandlingTime = System.currentTimeMillis() - startTime;
			final long totalTime = initConnectionTime + queryGenerationTime + executionTime + resultHandlingTime;
			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, totalTime, initConnectionTime, queryGenerationTime, executionTime,
							resultHandlingTime, query),
					additionalData, connection);

			return retVal;
		}
		catch (Exception ex)
		{
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL [" + query + " ] ", ex);
		}
		finally
		{
			DbUtils.closeQuietly(set);
			DbUtils.closeQuietly(statement);

			if (closeConnection)
			{
				DbUtils.closeQuietly(connection);
			}
		}
	}

	protected static void sql(IUpdate callback) throws SQLException
	{
		sql(callback, Context.getPersistenceLayer().getOrCreateConnection());
	}

	protected static void sql(IUpdate callback, final Connection connection) throws SQLException
	{
		// The connection is closed after the update by default; pass false to the three-argument
		// form to keep using it.
		sql(callback, connection, true);
	}

	protected static void sql(IUpdate callback, final Connection connection, boolean closeConnection) throws SQLException
	{
		PreparedStatement statement = null;
		String query = null;
		String additionalData = null;
		long startTime = System.currentTimeMillis();
		try
		{
			AOQueryGenerator generator = AOQueryGeneratorFactory.create(connection);
			final long initConnectionTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			callback.sql(generator);
			query = generator.getSql();
			additionalData = generator.getParameterAsReadableString();

			final long queryGenerationTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			statement = generator.generateStatement(connection);
			statement.executeUpdate();

			final long executionTime = System.currentTimeMillis() - startTime;

			// Updates return nothing to handle, so R is logged as 0.
			final long queryResultHandleTime = 0;
			final long totalTime = initConnectionTime + queryGenerationTime + executionTime;
			logQueryIfVerbose(
					callback,
					String.format(QUERY_LOG_PATTERN, totalTime, initConnectionTime, queryGenerationTime, executionTime,
							queryResultHandleTime, query),
					additionalData, connection);
		}
		catch (Exception ex)
		{
			logQueryError(callback, query, additionalData);
			throw new SQLException("Failed to execute SQL [" + query + " ] ", ex);
		}
		finally
		{
			DbUtils.closeQuietly(statement);

			if (closeConnection)
			{
				DbUtils.closeQuietly(connection);
			}
		}
	}

	public static String getString(ResultSet resultSet, int column) throws SQLException
	{
		// wasNull refers to the last column read, so it must come right after getString. Empty
		// text also becomes null, so "" and NULL can't be told apart by callers.
		String retVal = resultSet.getString(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}
		else if ("".equals(retVal))
		{
			// empty strings are treated like NULL
			retVal = null;
		}

		return retVal;
	}

	public static Integer getInt(ResultSet resultSet, int column) throws SQLException
	{
		// getInt yields 0 for SQL NULL; wasNull separates the cases, so NULL gives null while a
		// stored 0 gives 0.
		Integer retVal = resultSet.getInt(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}

		return retVal;
	}

	public static Boolean getBoolean(ResultSet resultSet, int column) throws SQLException
	{
		// getBoolean yields false for SQL NULL, so wasNull is needed to return null rather than
		// false.
		Boolean retVal = resultSet.getBoolean(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}

		return retVal;
	}

	public static Double getDouble(ResultSet resultSet, int column) throws SQLException
	{
		// getDouble yields 0.0 for SQL NULL; the wasNull check turns that into null.
		Double retVal = resultSet.getDouble(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}

		return retVal;
	}

	protected static Long getLong(ResultSet resultSet, int column) throws SQLException
	{
		// getLong yields 0 for SQL NULL; the wasNull check turns that into null.
		Long retVal = resultSet.getLong(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}

		return retVal;
	}

	/**
	 * just a naming convention wrapper, same as getInt ...
	 */
	protected static Integer getInteger(ResultSet resultSet, int column) throws SQLException
	{
		// Same logic as getInt, including returning null for SQL NULL.
		Integer retVal = resultSet.getInt(column);
		if (resultSet.wasNull())
		{
			retVal = null;
		}

		return retVal;
	}

	/**
	 * A quick and dirty method to write contents from a result set to standard out. NOT for production use.
	 * 
	 * @param set
	 *            the set to write to standard out
	 */
	@Deprecated
	protected static void printResultSet(ResultSet set) throws Exception
	{
		// Prints a header row of column names, then each row as comma-separated text. The cursor
		// ends past the last row.
		ResultSetMetaData rsmd = set.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();

		// print out column names
		for (int i = 1; i <= numberOfColumns; i++)
		{
			if (i > 1)
				System.out.print(",  ");
			String columnName = rsmd.getColumnName(i);
			System.out.print(columnName);
		}
		System.out.println("");

		// print out column values
		while (set.next())
		{
			for (int i = 1; i <= numberOfColumns; i++)
			{
				if (i > 1)
					System.out.print(",  ");
				String columnValue = set.getString(i);
				System.out.print(columnValue);
			}
			System.out.println("");
		}
	}

}
