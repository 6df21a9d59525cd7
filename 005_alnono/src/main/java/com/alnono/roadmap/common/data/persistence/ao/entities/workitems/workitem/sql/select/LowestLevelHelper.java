package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

import java.util.List;

/**
 * The id of the lowest work item of a row: the deepest level that is not empty.
 */
final class LowestLevelHelper {

    private LowestLevelHelper() {
    }

    static void addLowestLevelId(List<String> workItemLevels, AOQueryGenerator generator) {
        generator.raw("COALESCE(");
        for (int i = workItemLevels.size() - 1; i >= 0; i--) {
            generator.colId(workItemLevels.get(i));
        }
        generator.raw(")");
    }
}
