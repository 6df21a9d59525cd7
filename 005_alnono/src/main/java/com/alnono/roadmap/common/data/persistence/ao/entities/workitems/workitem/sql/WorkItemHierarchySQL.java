/*
 * Reads the parent links of one plan's work items with a single SQL query and turns the rows into
 * a child-id to parent-id map.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads the work item hierarchy of a plan.
 */
public class WorkItemHierarchySQL extends BaseAOPersistenceSQL {

    public WorkItemHierarchySQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    /**
     * Maps the id of every work item of the plan that has a parent to the id of its parent.
     */
    public Map<String, String> getAllWorkItemsWithParentRelation(final String planId) throws SQLException {
        return sql(new IQuery<Map<String, String>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Selects id and aoParent for the plan, keeping only rows with a parent. Root
                // items are therefore absent from the map, and planId is passed as a numeric
                // value.
                generator.withTable(AOWorkItem.class, "w").select().colId("w").col("w", "aoParent").from("w")
                        .where().col("w", "aoPlan").eq().numeric(planId)
                        .and().col("w", "aoParent").isNotNull();
            }

            @Override
            public Map<String, String> handleResult(ResultSet result) throws Exception {
                Map<String, String> retVal = Maps.newHashMap();
                // Column 1 is the child id and column 2 is the parent id. For example, items 5 and
                // 6 under root 4 give {5=4, 6=4}, with no entry for 4. A plan without parented
                // items gives an empty map.
                while (result.next()) {
                    retVal.put(getString(result, 1), getString(result, 2));
                }
                return retVal;
            }
        });
    }
}
