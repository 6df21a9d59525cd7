package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

import java.util.List;

/**
 * The replanning relation columns of the work item select: for each relation (team, release, stream) the id
 * of the relation row and its target id.
 */
final class ReplanningTableHelper {

    static final int COLUMN_COUNT = 2;

    static final int RELATION_COUNT = 3;

    private ReplanningTableHelper() {
    }

    static void addReplanningSelects(String tableAlias, AOQueryGenerator generator) {
        generator.colId(tableAlias).col(tableAlias, "targetId");
    }

    static void addReplanningJoin(String tableAlias, String targetType, List<String> workItemLevels, AOQueryGenerator generator) {
        generator.leftJoin().table(tableAlias).on().col(tableAlias, "workItem").eq();
        LowestLevelHelper.addLowestLevelId(workItemLevels, generator);
        generator.and().col(tableAlias, "targetType").eq().str(targetType);
    }
}
