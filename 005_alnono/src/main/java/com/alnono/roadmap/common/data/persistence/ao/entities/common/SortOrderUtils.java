/*
 * Exposes sort-order operations on rows of a given entity table by passing every call to one
 * SortingSQL built from the supplied utilities. The move and shiftAll methods wrap any exception
 * in a PersistenceException. The clear and set methods let SQLException through unchanged.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.common;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.SortingSQL;

import java.sql.SQLException;

public class SortOrderUtils {

    private final SortingSQL sortingSQL;

    public SortOrderUtils(ActiveObjectsUtilities activeObjectsUtilities) {
        this.sortingSQL = new SortingSQL(activeObjectsUtilities);
    }

    /**
     * A null afterId sends the item to the top of its range, whatever mode is passed.
     */
    public void move(final String parentId,
            final Class<?> aoClazz, final String id, final MoveMode mode,
            final String afterId) throws PersistenceException {
        try {
            sortingSQL.move(parentId, aoClazz, id, mode, afterId);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }

    }

    public void shiftAll(final String rangeId, final Class<?> aoClazz) throws PersistenceException {
        try {
            sortingSQL.shiftAll(rangeId, aoClazz);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }
    }

    /**
     * Only rows whose sort order is at least gteSortOrder are shifted, which opens one free slot
     * at that position.
     */
    public void shiftAll(final String rangeId,
            final Long gteSortOrder, final Class<?> aoClazz) throws PersistenceException {
        try {
            sortingSQL.shiftAll(rangeId, gteSortOrder, aoClazz);
        } catch (Exception ex) {
            throw new PersistenceException("Error in SQL", ex);
        }
    }

    /**
     * Like clearAndAdaptSortOrder, this also closes the gap the item leaves in its range.
     */
    public void clearSortOrder(String id, Class<?> clazz) throws SQLException {
        sortingSQL.clearSortOrder(id, clazz);
    }

    /**
     * Clears the item's sort order and closes the gap it leaves in its range.
     */
    public void clearAndAdaptSortOrder(String id, Class<?> clazz) throws SQLException {
        sortingSQL.clearSortOrder(id, clazz);
    }

    /**
     * Nulls the item's sort order and range without renumbering the other items, so a gap can
     * remain.
     */
    public void clearSortOrderDontCascade(String id, Class<?> clazz) throws SQLException {
        sortingSQL.clearSortOrderDontCascade(id, clazz);
    }

    public void setSortOrder(String id, Class<?> clazz, Long sortOrder, String orderRangeIdentifier)
            throws SQLException {
        sortingSQL.setSortOrder(clazz, id, sortOrder, orderRangeIdentifier);
    }

}
