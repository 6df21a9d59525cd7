package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Optional;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Reads one row of the work item select: the work item levels, then the estimate columns, then (with
 * replanning) the team, release and stream relation columns, in the order the query builder selects them.
 */
class ResultSetReader {

    private final WorkItemRowDataReader workItemRowDataReader = new WorkItemRowDataReader();

    WorkItemQueryRowData parserNextLine(ResultSet resultSet, int levels, boolean includeReplanning,
            Map<String, WorkItemDataBlock> workItemDataBlocks) throws SQLException {
        List<WorkItemDataBlock> workItemData = workItemRowDataReader.readRowData(resultSet, levels, includeReplanning,
                workItemDataBlocks);

        int offset = levels * WorkItemTableHelper.getColumnSelectCount(includeReplanning) + 1;
        Optional<EstimationDataBlock> estimation = Optional.absent();
        String estimateId = resultSet.getString(offset);
        if (estimateId != null) {
            estimation = Optional.of(new EstimationDataBlock(estimateId, resultSet.getString(offset + 1),
                    ResultSetParsingUtils.getOptionalInt(resultSet, offset + 2).orNull(),
                    ResultSetParsingUtils.getOptionalDouble(resultSet, offset + 3).orNull(),
                    resultSet.getBoolean(offset + 4), resultSet.getBoolean(offset + 5)));
        }

        Optional<ReplanningRelationsDataBlock> replanning = Optional.absent();
        if (includeReplanning) {
            offset += EstimateTableHelper.COLUMN_COUNT;
            // the relations in the order of the query builder: team, release, stream
            boolean teamSet = resultSet.getString(offset) != null;
            String teamId = resultSet.getString(offset + 1);
            String releaseId = resultSet.getString(offset + ReplanningTableHelper.COLUMN_COUNT + 1);
            String streamId = resultSet.getString(offset + 2 * ReplanningTableHelper.COLUMN_COUNT + 1);
            replanning = Optional.of(new ReplanningRelationsDataBlock(teamId, teamSet, releaseId, streamId));
        }

        return new WorkItemQueryRowData(workItemData, estimation, replanning);
    }
}
