/*
 * Counts the work items that belong to one plan with a single COUNT query. It passes the base
 * class's sql runner an IQuery whose sql builds the statement and whose handleResult reads the
 * count.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkItemCountSQL extends BaseAOPersistenceSQL
{

    public WorkItemCountSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    public Long countAllForPlan(final String planId) throws SQLException
    {
        return sql(new IQuery<Long>()
        {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception
            {
                // Matches on the aoPlan column of alias w, with the plan id written as a numeric
                // value rather than a string.
                generator.withTable(AOWorkItem.class, "w").select().raw("COUNT(*)").from("w")
                        .where().col("w", "aoPlan").eq().numeric(planId);
            }

            @Override
            public Long handleResult(ResultSet result) throws Exception
            {
                // COUNT(*) gives one row, read from column 1. The 0 fallback covers a result with
                // no row, so this handler never returns null.
                if (result.next())
                {
                    return getLong(result, 1);
                }
                return 0L;
            }
        });
    }
}
