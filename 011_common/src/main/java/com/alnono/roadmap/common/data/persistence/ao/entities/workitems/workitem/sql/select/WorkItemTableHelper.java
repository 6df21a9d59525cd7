/*
 * Defines the per-level column layout of the work-item hierarchy query and adds it to a query
 * generator: the id, then COLUMNS in their listed order, then REPLANNING_COLUMNS when asked.
 * WorkItemRowDataReader reads rows by this exact order and width, so the two lists,
 * addColumnsToSelect and getColumnSelectCount must stay in step.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

import java.util.List;

final class WorkItemTableHelper {

    static final List<String> COLUMNS = Lists.newArrayList(
            "type",
            "title",
            "details",
            "sortOrder",
            "version",
            "status",
            "hasOriginalEstimates",
            "aoEarliestStart",
            "aoTargetStart",
            "aoTargetEnd",
            "aoTeam",
            "aoRelease",
            "aoStream",
            "aoTheme"
    );

    static final List<String> REPLANNING_COLUMNS = Lists.newArrayList(
            "replanningStatus"
    );

    public static int getColumnSelectCount(boolean includeReplanning) {
        // The extra one counts the id column that addColumnsToSelect emits before COLUMNS, so 14
        // columns give 15, or 16 with replanning.
        int size = COLUMNS.size() + 1;

        if (includeReplanning) {
            size += REPLANNING_COLUMNS.size();
        }
        return size;
    }

    /**
     * Left-joins tableAlias as the child whose aoParent equals the id of withTableAlias, so a
     * level without a child yields null columns instead of dropping the row.
     */
    public static void addJoin(String tableAlias, String withTableAlias, AOQueryGenerator generator) {
        generator
                .leftJoin().table(tableAlias).on()
                .col(tableAlias, "aoParent").eq().colId(withTableAlias);
    }

    public static void addColumnsToSelect(String tableAlias, boolean includeReplanning, AOQueryGenerator generator) {
        generator.colId(tableAlias);
        for (String column : COLUMNS) {
            generator.col(tableAlias, column);
        }
        if (includeReplanning) {
            for (String column : REPLANNING_COLUMNS) {
                generator.col(tableAlias, column);
            }
        }
    }

}
