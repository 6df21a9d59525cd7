package com.alnono.roadmap.common.data.persistence.ao.entities.common;

import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.SortingSQL;

import java.sql.SQLException;

public class SortOrderUtils {

    /**
     * Any failure from the SQL layer, checked or unchecked, is rethrown as PersistenceException
     * with the cause kept. The shiftAll overloads do the same.
     */
    public static void move(final String parentId,
            final Class<?> aoClazz, final String id, final MoveMode mode,
            final String afterId) throws PersistenceException {
        try {
            SortingSQL.move(parentId, aoClazz, id, mode, afterId);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }

    }

    public static void shiftAll(final String rangeId, final Class<?> aoClazz) throws PersistenceException {
        try {
            SortingSQL.shiftAll(rangeId, aoClazz);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }
    }

    public static void shiftAll(final String rangeId,
            final Long gteSortOrder, final Class<?> aoClazz) throws PersistenceException {
        try {
            SortingSQL.shiftAll(rangeId, gteSortOrder, aoClazz);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }
    }

    /**
     * Unlike move and shiftAll, the clear and set methods let SQLException through unwrapped, so
     * callers must handle both exception types.
     */
    public static void clearSortOrder(String id, Class<?> clazz) throws SQLException {
        SortingSQL.clearSortOrder(id, clazz);
    }

    public static void clearSortOrderDontCascade(String id, Class<?> clazz) throws SQLException {
        SortingSQL.clearSortOrderDontCascade(id, clazz);
    }

    /**
     * The argument order differs from SortingSQL.setSortOrder, which takes the class first.
     */
    public static void setSortOrder(String id, Class<?> clazz, Long sortOrder, String orderRangeIdentifier)
            throws SQLException {
        SortingSQL.setSortOrder(clazz, id, sortOrder, orderRangeIdentifier);
    }

}
