/*
 * Builds a single-table select over the work items of one plan and one type, and turns each row
 * into a RestWorkItem stub. The IQuery returned by create works in two steps. Its sql method
 * writes the statement through the generator. Its handleResult method reads the columns in the
 * same order the select lists them.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.ResultSet;
import java.util.List;

/**
 * Stubs (id, title, type, sort order, version) of the work items of one type in a plan, in rank order.
 */
public final class WorkItemsWithTypeQuery {

    private WorkItemsWithTypeQuery() {
    }

    public static IQuery<List<IWorkItem>> create(final String planId, final int type, final boolean includeDone) {
        return new IQuery<List<IWorkItem>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The selected columns are id, title, sortOrder and version, so handleResult reads
                // them at indexes 1 to 4.
                generator.withTable(AOWorkItem.class, "w").select().colId("w").col("w", "title").col("w", "sortOrder")
                        .col("w", "version").from("w")
                        .where().col("w", "aoPlan").eq().numeric(planId)
                        .and().col("w", "type").eq().numeric(type);
                if (!includeDone) {
                    // Both branches are needed because in SQL a NULL status fails "<> COMPLETED".
                    // Without the isNull test, items with no status would be dropped along with
                    // the completed ones.
                    generator.and().raw("(").col("w", "status").isNull().or().col("w", "status").neq()
                            .numeric(WorkItemStatus.COMPLETED).raw(")");
                }
                // Rows with equal sort order come back in whatever order the database gives them.
                generator.orderBy().col("w", "sortOrder");
            }

            @Override
            public List<IWorkItem> handleResult(ResultSet result) throws Exception {
                List<IWorkItem> retVal = Lists.newArrayList();
                while (result.next()) {
                    // The row holds no third value for the constructor, so it gets null. The type
                    // is taken from the query parameter, not from the row.
                    RestWorkItem item = new RestWorkItem(BaseAOPersistenceSQL.getString(result, 1),
                            BaseAOPersistenceSQL.getString(result, 2), null);
                    item.setType(type);
                    // getOptionalLong checks wasNull, so a NULL sort order becomes null instead of
                    // 0; the version is read the same way.
                    item.setSortOrder(ResultSetParsingUtils.getOptionalLong(result, 3).orNull());
                    item.setVersion(ResultSetParsingUtils.getOptionalLong(result, 4).orNull());
                    retVal.add(item);
                }
                return retVal;
            }
        };
    }
}
