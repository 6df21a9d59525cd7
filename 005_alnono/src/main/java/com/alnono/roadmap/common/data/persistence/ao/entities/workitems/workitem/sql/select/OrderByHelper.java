package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

import java.util.List;

/**
 * Orders the rows of the work item select by rank, level by level from the top, so that the rows of one
 * work item come one after another.
 */
final class OrderByHelper {

    private OrderByHelper() {
    }

    static void addOrderByClause(AOQueryGenerator generator, List<String> workItemLevels) {
        for (String level : workItemLevels) {
            generator.col(level, "sortOrder").colId(level);
        }
    }
}
