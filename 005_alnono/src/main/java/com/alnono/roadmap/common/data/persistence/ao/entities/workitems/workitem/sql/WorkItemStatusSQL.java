/*
 * Writes single status columns of one work item. Each method issues its own UPDATE on the work
 * item table, limited to the row whose id equals the given value, which is emitted as a numeric
 * literal. An id that matches no row changes nothing, and no method touches any other column.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.SQLException;

public class WorkItemStatusSQL extends BaseAOPersistenceSQL
{

    public WorkItemStatusSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


	/**
	 * Overwrites only the status column with the given value.
	 */
	public void setStatus(final String workItemId, final Integer status) throws SQLException
	{
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "status")
						.eq().numeric(status).where().colIdNoAlias("w").eq().numeric(workItemId);
			}
		});
	}

	/**
	 * Does the same single-row update as setStatus, but on the replanning status column.
	 */
	public void setReplanningStatus(final String workItemId, final Integer status) throws SQLException
	{
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set()
						.colNoAlias("w", "replanningStatus").eq().numeric(status).where().colIdNoAlias("w").eq()
						.numeric(workItemId);
			}
		});
	}

	/**
	 * Clears the replanning status by writing a raw NULL literal instead of a numeric value, and
	 * leaves status untouched.
	 */
	public void deleteReplanningStatus(final String workItemId) throws SQLException
	{
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set()
						.colNoAlias("w", "replanningStatus").eq().raw("NULL").where().colIdNoAlias("w").eq()
						.numeric(workItemId);
			}
		});
	}
}
