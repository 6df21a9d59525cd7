package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.filter.IWorkItemFilter;

import java.util.List;

/**
 * The estimate columns of the work item select: each estimate of the lowest work item gives a row of its own.
 */
final class EstimateTableHelper {

    static final int COLUMN_COUNT = 6;

    private EstimateTableHelper() {
    }

    /**
     * The select order is the id, target type, target id, estimate, replanning and original flag;
     * ResultSetReader reads them in this order.
     */
    static void addColumnsToSelect(String tableAlias, AOQueryGenerator generator) {
        generator.colId(tableAlias).col(tableAlias, "targetType").col(tableAlias, "targetId").col(tableAlias, "estimate")
                .col(tableAlias, "replanning").col(tableAlias, "original");
    }

    /**
     * Without replanning, only the estimates of the plan (not of the replanning) are joined. The estimate
     * filter of the work item filter is applied after reading, when all estimates of an item are known.
     */
    static void addEstimateJoin(String tableAlias, List<String> workItemLevels, boolean includeReplanning,
            boolean filteringEnabled, IWorkItemFilter filter, AOQueryGenerator generator) {
        generator.leftJoin().table(tableAlias).on().col(tableAlias, "aoWorkItem").eq();
        LowestLevelHelper.addLowestLevelId(workItemLevels, generator);
        if (!includeReplanning) {
            generator.and().col(tableAlias, "replanning").eq().bool(false);
        }
    }
}
