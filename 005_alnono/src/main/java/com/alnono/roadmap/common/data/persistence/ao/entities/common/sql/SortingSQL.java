/*
 * Builds and runs the SQL updates and queries that keep a numbered sort order for each item within
 * a range of rows of a given entity table. Shifts, direct assignments and lookups each run as a
 * single statement through the inherited sql helpers. Moves are handed to a
 * TransactionalSortingSQL, so reading positions and renumbering are done as one transaction.
 * Clearing reads the item's position and range first, may decrement everything behind it, and only
 * then nulls both columns on the item.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.common.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.IResultAwareQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ResultAwareQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SortingSQL extends BaseAOPersistenceSQL {

    /**
     * Runs the multi-step move; it is created once per instance and shared by every move call.
     */
    private final TransactionalSortingSQL transactionalSortingSQL;

    public SortingSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.transactionalSortingSQL = new TransactionalSortingSQL(activeObjectsUtilities);
    }


    
    /**
     * Increments the sort order of every row in the range by one. For example, 0,1,2 becomes
     * 1,2,3, which frees position 0 for a new first item.
     */
    public void shiftAll(final String rangeId, 
            final Class<?> table) throws SQLException {
        // Shift all
        sql(new IUpdate(){

            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                .withTable(table, "t")
                .update().tableNoAlias("t")
                .set().colNoAlias("t", "sortOrder").eq().raw("(").colNoAlias("t", "sortOrder").raw(" + 1)")
                .where().colNoAlias("t", "orderrange").eq().str(rangeId);
            }
            
        });
    }
    
    /**
     * Increments only rows at or after gteSortOrder. With positions 0,1,2 and gteSortOrder 1, the
     * range becomes 0,2,3, leaving slot 1 free for an insert.
     */
    public void shiftAll(final String rangeId, 
            final Long gteSortOrder, final Class<?> table) throws SQLException {
        // Shift all greater or equal
        sql(new IUpdate(){

            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                .withTable(table, "t")
                .update().tableNoAlias("t")
                .set().colNoAlias("t", "sortOrder").eq().raw("(").colNoAlias("t", "sortOrder").raw(" + 1)")
                .where().colNoAlias("t", "orderrange").eq().str(rangeId).and().colNoAlias("t", "sortOrder").gte().numeric(gteSortOrder);
            }
            
        });
    }
            
    /**
     * The mode is only overridden here when anchor is null. A non-null anchor that matches no row
     * is also treated as a move to the top, inside TransactionalSortingSQL.
     */
    public void move(String orderRangeIdentifier, final Class<?> table, String id, MoveMode mode, String anchor)
            throws SQLException {
        if (anchor == null) { // without an anchor the item always goes to the top
            mode = MoveMode.TOP;
        }
        transactionalSortingSQL.moveToPosition(table, orderRangeIdentifier, id, mode, anchor);
    }

    
    /**
     * Writes the given position and range onto one row without touching any other row, so the
     * caller must make sure the position is free, for example by calling shiftAll first.
     */
    public void setSortOrder(final Class<?> table, final String id, final Long sortOrder, final String orderRangeIdentifier)
            throws SQLException {
        sql(new IUpdate(){

            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(table, "t").update()
                .tableNoAlias("t").set().colNoAlias("t", "sortOrder").eq().numeric(sortOrder)
                .raw(", ").colNoAlias("t", "orderRangeId").eq().str(orderRangeIdentifier)
                .where().colIdNoAlias("t").eq().numeric(id);
            }
            
        });
    }

    /**
     * The handler reads only the first row's sort order and returns null when no row matches the
     * id.
     */
    public IResultAwareQuery<Long> getSortOrderQuery(
            final Class<?> table, final String id) throws SQLException {
        return new ResultAwareQuery<Long>() {

            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(table, "t").select()
                .col("t", "sortOrder").from("t").where().colIdNoAlias("t").eq().numeric(id);
            }

            public Long handleAndStoreResult(ResultSet result) throws Exception {
                Long retVal = null;
                if(result.next()) {
                    retVal = getLong(result, 1);
                } 
                return retVal;
            }
            
        };
    }
    
    public Long getSortOrder(Class<?> table, String id) throws SQLException {
        return sql(getSortOrderQuery(table, id).query());
    }
    
    /**
     * Same lookup as getSortOrder, but executed on the supplied connection instead of the default
     * path.
     */
    public Long getSortOrderInCustomTransaction(Class<?> table, String id, Connection connection) throws SQLException {
        return sql(getSortOrderQuery(table, id).query(), connection, false);
    }

    /**
     * Returns null when no row has the given id.
     */
    public String getRangeIdentifier(
            final Class<?> table, final String id) throws SQLException {
        return sql(new IQuery<String>() {

            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                .withTable(table, "t")
                .select().col("t", "orderRangeIdentifier").from("t").where().colId("t").eq().numeric(id);
            }

            public String handleResult(ResultSet result) throws Exception {
                String retVal = null;
                if(result.next()) {
                    retVal = getString(result, 1);
                } 
                return retVal;
            }
            
        });
    }

    // removes gaps in the order (within a parent)
    public void clearSortOrder(final String id, final Class<?> clazz) throws SQLException {
        clearSortOrderInternal(id, clazz, true);
    }

    public void clearSortOrderDontCascade(final String id, final Class<?> clazz) throws SQLException {
        clearSortOrderInternal(id, clazz, false);
    }
    
    /**
     * Both values are read before the final update because that update sets them to NULL; reading
     * them afterwards would lose the position needed to close the gap.
     */
    private void clearSortOrderInternal(final String id, final Class<?> clazz, boolean cascade) throws SQLException {

        final Long sortOrder = getSortOrder(clazz, id);
        final String orderRangeIdentifier = getRangeIdentifier(clazz, id);

        if (cascade) {
            // An item with no position leaves no gap, so nothing is renumbered.
            if (sortOrder != null) {
                // close the gap: every item behind the cleared one moves up by one
                sql(new IUpdate(){

                    // Example: clearing the item at position 2 in a range holding 0 to 4 turns 3
                    // and 4 into 2 and 3, which keeps the positions contiguous.
                    public void sql(AOQueryGenerator generator) throws Exception {
                        generator
                        .withTable(clazz, "t").withTable(clazz, "innerT")
                        .update().tableNoAlias("t").set().colNoAlias("t", "sortOrder").eq().raw("(").colNoAlias("t", "sortOrder").raw(" - 1)")
                        .where().colNoAlias("t", "orderRangeIdentifier").eq().str(orderRangeIdentifier)
                        .and().colNoAlias("t", "sortOrder").gt().numeric(sortOrder);
                    }
                    
                });
            }
        }

        // Runs in both modes and detaches the item from its range entirely.
        sql(new IUpdate(){

            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(clazz, "t").update()
                .tableNoAlias("t").set().colNoAlias("t", "orderRangeIdentifier").eq().raw("NULL, ").colNoAlias("t", "sortOrder").eq().raw("NULL")
                .where().colIdNoAlias("t").eq().numeric(id);
            }
            
        });
    }

}
