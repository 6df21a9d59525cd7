/*
 * Checks whether rows of versionable tables exist, reads their version and increments it, by
 * passing anonymous IUpdate and IQuery callbacks to the inherited sql methods, which build, run
 * and close the statements. Each callback writes its statement through the generator with the
 * table aliased "t". Query callbacks turn the ResultSet into the returned value. Ids arrive as
 * strings and are bound through numeric.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IVersionable;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CommonSQL extends BaseAOPersistenceSQL
{

    public CommonSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


	public <TTable extends IVersionable> void incrementVersion(final Class<TTable> tableClazz, final String id) throws SQLException
	{
		sql(new IUpdate()
		{

			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				// The increment is one UPDATE, not a read followed by a write. Coalesce makes a
				// NULL version count as 0, so the first increment stores 1 instead of leaving
				// NULL.
				generator.withTable(tableClazz, "t").update().tableNoAlias("t").set().colNoAlias("t", "version").eq().raw("(coalesce(")
						.colNoAlias("t", "version").raw(",0) + 1)").where().colIdNoAlias("t").eq().numeric(id);
			}
		});
	}

	public <TTable extends IVersionable> Boolean exists(final Class<TTable> tableClazz, final String id) throws SQLException
	{
		return sql(new IQuery<Boolean>()
		{

			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(tableClazz, "t").select().colId("t").from("t").where().colId("t").eq().numeric(id);
			}

			@Override
			public Boolean handleResult(ResultSet result) throws Exception
			{
				// Only whether any row matched the id matters; the selected column is never read.
				if (result.next())
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

	/**
	 * Only ids from the list that match a row come back, in result-set order rather than input
	 * order. Ids with no row are dropped.
	 */
	public <TTable extends IVersionable> List<String> existingSubset(final Class<TTable> tableClazz, final List<String> ids) throws SQLException
	{
		return sql(new IQuery<List<String>>()
		{

			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(tableClazz, "t").select().colId("t").from("t").where()
						.inNumeric(new AOQueryGenerator.InOperandCallback()
						{
							@Override
							public void generateOperand(AOQueryGenerator generator)
							{
								generator.colId("t");
							}
						}, ids);
			}

			@Override
			public List<String> handleResult(ResultSet result) throws Exception
			{
				List<String> retVal = Lists.newArrayList();

				while (result.next())
				{
					retVal.add(getString(result, 1));
				}

				return retVal;
			}
		});
	}

	public <TTable extends IVersionable> Long getVersion(final Class<TTable> tableClazz, final String id) throws SQLException
	{
		return sql(new IQuery<Long>()
		{

			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(tableClazz, "t").select().col("t", "version").from("t").where().colId("t").eq().numeric(id);
			}

			@Override
			public Long handleResult(ResultSet result) throws Exception
			{
				// Null is returned when no row matches, and also when the row's version is SQL
				// NULL, since getLong maps NULL to null; the two cases look the same to callers.
				if (result.next())
				{
					return getLong(result, 1);
				}
				else
				{
					return null;
				}
			}
		});
	}

}
