/*
 * Turns one joined result-set row into the chain of work-item data blocks it holds, one block per
 * hierarchy level. Each level takes a fixed-width run of columns in the layout WorkItemTableHelper
 * defines: the id first, then COLUMNS in order, then the replanning columns when requested. Blocks
 * are first looked up by id in a map the caller supplies, and are built from the row only when
 * absent. Repeated ids across rows or levels therefore share one instance.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Knows how to read a row of workitem data from a result set.
 */
@Immutable
class WorkItemRowDataReader {

    private static final Log LOGGER = Log.with(WorkItemRowDataReader.class);

    /**
     * Maps each COLUMNS name to its zero-based position, filled once in the static block, so every
     * lookup depends on WorkItemTableHelper.COLUMNS keeping the select order.
     */
    private static final Map<String, Integer> INDICES = Maps.newHashMap();

    /**
     * Same mapping for REPLANNING_COLUMNS, whose values sit after all COLUMNS inside a level's
     * block.
     */
    private static final Map<String, Integer> REPLANNING_INDICES = Maps.newHashMap();

    static {
        for (int i = 0; i < WorkItemTableHelper.COLUMNS.size(); i++) {
            INDICES.put(WorkItemTableHelper.COLUMNS.get(i), i);
        }
        for (int i = 0; i < WorkItemTableHelper.REPLANNING_COLUMNS.size(); i++) {
            REPLANNING_INDICES.put(WorkItemTableHelper.REPLANNING_COLUMNS.get(i), i);
        }
    }

    /**
     * Returns the blocks in level order and stops at the first level whose id is null, so the list
     * can hold fewer than levels entries. The map is read and extended in place across calls.
     */
    List<WorkItemDataBlock> readRowData(ResultSet resultSet, int levels, boolean includeReplanning,
                                        Map<String, WorkItemDataBlock> workItemDataBlocks) throws SQLException {
        LOGGER.debug("read from result set: {} with {} levels", resultSet, levels);
        List<WorkItemDataBlock> itemData = Lists.newArrayList();
        for (int i = 0; i < levels; i++) {
            // JDBC columns are 1-based and each level takes getColumnSelectCount columns. Without
            // replanning that is 15 (14 columns plus the id), so level 0 starts at column 1 and
            // level 1 at column 16, where its id is read.
            int offset = i * WorkItemTableHelper.getColumnSelectCount(includeReplanning) + 1;
            String id = resultSet.getString(offset);

            // this is the case when there is no parent assigned
            if (id == null) {
                // A null id ends the chain, and later levels are not read even if their columns
                // hold values.
                break;
            }
            // A block already built for this id, by an earlier row or level, is reused as is, and
            // this row's columns for it are not read.
            WorkItemDataBlock data = workItemDataBlocks.get(id);
            if (data == null) {
                // some interesting columns
                int type = resultSet.getInt(offset + getColumnIndex("type"));
                String title = ResultSetParsingUtils
                        .getOptionalString(resultSet, offset + getColumnIndex("title")).orNull();
                Long sortOrder = ResultSetParsingUtils.getOptionalLong(resultSet, offset + getColumnIndex("sortOrder"))
                        .orNull();
                long version = resultSet.getLong(offset + getColumnIndex("version"));
                int status = resultSet.getInt(offset + getColumnIndex("status"));
                boolean originalEstimates = resultSet.getBoolean(offset + getColumnIndex("hasOriginalEstimates"));
                // Description is never read from the row and stays null in every block built here.
                String description = null;

                String details = ResultSetParsingUtils
                        .getOptionalString(resultSet, offset + getColumnIndex("details")).orNull();

                Long earliestStart = ResultSetParsingUtils
                        .getOptionalLong(resultSet, offset + getColumnIndex("aoEarliestStart")).orNull();
                Long targetStart = ResultSetParsingUtils
                        .getOptionalLong(resultSet, offset + getColumnIndex("aoTargetStart")).orNull();
                Long targetEnd = ResultSetParsingUtils
                        .getOptionalLong(resultSet, offset + getColumnIndex("aoTargetEnd")).orNull();
                String teamId = ResultSetParsingUtils
                        .getOptionalString(resultSet, offset + getColumnIndex("aoTeam")).orNull();
                String streamId = resultSet.getString(offset + getColumnIndex("aoStream"));
                String themeId = resultSet.getString(offset + getColumnIndex("aoTheme"));
                String releaseId = ResultSetParsingUtils
                        .getOptionalString(resultSet, offset + getColumnIndex("aoRelease")).orNull();
                Integer replanningStatus = null;
                if (includeReplanning) {
                    // The replanning value follows the id and all 14 COLUMNS, so its position is
                    // offset + 14 + 1. For level 1 with replanning (block width 16) the offset is
                    // 17, so the value is read from column 32, the last column of that block.
                    replanningStatus = ResultSetParsingUtils.getOptionalInt(resultSet,
                            offset + WorkItemTableHelper.COLUMNS.size() + getReplanningColumnIndex("replanningStatus"))
                            .orNull();
                }

                data = new WorkItemDataBlock(id, type, sortOrder, version, status, originalEstimates, title,
                        description, details, earliestStart, targetStart, targetEnd, teamId, streamId,
                        releaseId, themeId, replanningStatus);
                workItemDataBlocks.put(id, data);
            }
            itemData.add(data);
        }
        LOGGER.debug("return item data: {}", Joiner.on(",").join(itemData));
        return itemData;
    }

    /**
     * Adds one to skip the id column at the start of each block, so "type" at position 0 resolves
     * to offset + 1 and "title" at position 1 to offset + 2. The name must be in COLUMNS, or
     * unboxing the missing value throws NullPointerException.
     */
    private static int getColumnIndex(String column) {
        return INDICES.get(column) + 1;
    }

    private static int getReplanningColumnIndex(String column) {
        return REPLANNING_INDICES.get(column) + 1;
    }

}
