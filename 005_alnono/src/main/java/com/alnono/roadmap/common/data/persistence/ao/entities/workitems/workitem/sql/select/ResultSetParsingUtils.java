package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Optional;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reading of the rows of the work item select.
 */
final class ResultSetParsingUtils {

    private ResultSetParsingUtils() {
    }

    /**
     * The number of work item levels selected, worked out from the column count: every level has the same
     * columns, followed by the estimate columns and, with replanning, the replanning relation columns.
     */
    static int calculateLevels(ResultSet resultSet, boolean includeReplanning) throws SQLException {
        int columns = resultSet.getMetaData().getColumnCount() - EstimateTableHelper.COLUMN_COUNT;
        if (includeReplanning) {
            columns -= ReplanningTableHelper.COLUMN_COUNT * ReplanningTableHelper.RELATION_COUNT;
        }
        return columns / WorkItemTableHelper.getColumnSelectCount(includeReplanning);
    }

    static Optional<String> getOptionalString(ResultSet resultSet, int column) throws SQLException {
        return Optional.fromNullable(resultSet.getString(column));
    }

    static Optional<Long> getOptionalLong(ResultSet resultSet, int column) throws SQLException {
        long value = resultSet.getLong(column);
        return resultSet.wasNull() ? Optional.<Long> absent() : Optional.of(value);
    }

    static Optional<Integer> getOptionalInt(ResultSet resultSet, int column) throws SQLException {
        int value = resultSet.getInt(column);
        return resultSet.wasNull() ? Optional.<Integer> absent() : Optional.of(value);
    }

    static Optional<Double> getOptionalDouble(ResultSet resultSet, int column) throws SQLException {
        double value = resultSet.getDouble(column);
        return resultSet.wasNull() ? Optional.<Double> absent() : Optional.of(value);
    }
}
