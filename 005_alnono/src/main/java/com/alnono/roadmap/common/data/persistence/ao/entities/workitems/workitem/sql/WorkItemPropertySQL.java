/*
 * Resets the workflow state of one work item with a single SQL UPDATE, built with the query
 * generator and run by the inherited sql helper.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.SQLException;

public class WorkItemPropertySQL extends BaseAOPersistenceSQL
{

    public WorkItemPropertySQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

	/**
	 * Sets status back to OPEN and clears the replanning status in one statement, so both columns
	 * change together. An id that matches no row updates nothing.
	 */
	public void clearProperties(final String id) throws SQLException
	{
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				// The raw comma separates the two assignments in the SET clause.
				generator
						.withTable(AOWorkItem.class, "w")
						.update()
						.tableNoAlias("w")
						.set()
						.colNoAlias("w", "status")
						.eq()
						.numeric(WorkItemStatus.OPEN)
						.raw(",")
						.colNoAlias("w", "replanningstatus")
						.eq()
						.nullValue()
						.where()
						.colIdNoAlias("w")
						.eq()
						.numeric(id);
			}
		});
	}
}
