package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UtilsSQL extends BaseAOPersistenceSQL
{

    public UtilsSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


	/**
	 * Loads the ID and the version of the plan the work item with the given ID is on.
	 * 
	 * @param id
	 *            ID of the work item to find the plan ID from
	 * @return plan information for the work item
	 * @throws SQLException
	 */
	public PlanInfo getPlanInfo(final String id) throws SQLException
	{
		return sql(new IQuery<PlanInfo>() {
			@Override
			public void sql(AOQueryGenerator query) throws Exception
			{
				// The work item is matched by its numeric ID and joined to its plan through
				// aoPlan. Column 1 is the plan ID and column 2 is the plan version.
				query.withTable(AOPlan.class, "p").withTable(AOWorkItem.class, "w").select().col("p", "ID_OTHER", false)
						.col("p", "planversion").from("p", "w").where().colId("w").eq().numeric(id).and()
						.col("w", "aoPlan").eq().col("p", "ID_OTHER", false);
			}

			@Override
			public PlanInfo handleResult(ResultSet set) throws Exception
			{
				if (set.next())
				{
					return new PlanInfo(getString(set, 1), getLong(set, 2));
				}
				// Returns null when no work item has the given ID. Only the first row is read.
				return null;
			}
		});
	}

}
