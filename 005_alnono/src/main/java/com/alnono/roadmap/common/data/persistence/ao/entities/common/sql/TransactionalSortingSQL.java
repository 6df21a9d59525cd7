/*
 * Moves one item to a new position inside its range as a single SQLTransaction of three steps,
 * added in order. A query first loads the current sort orders of the item and its anchor into a
 * future. The range renumbering and the final assignment both read that future only when their SQL
 * is generated, so they depend on the query having run first. Items between the old and new
 * positions shift by one toward the vacated slot, and the item then takes the freed position.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.common.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.IResultAwareQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ITransactionalFuture;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ResultAwareQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.SQLTransaction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class TransactionalSortingSQL extends BaseTransactionalAOPersistenceSQL {

    public TransactionalSortingSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Builds the transaction but does not run it, so callers can execute it themselves;
     * moveToPosition builds it and runs it at once.
     */
    public SQLTransaction getMoveTransaction(final Class<?> table,
            final String orderRangeIdentifier, final String id, final MoveMode mode, final String anchor)
            throws SQLException {
        SQLTransaction moveTransaction = SQLTransaction.create(getActiveObjectsUtilities());

        // fetch sort orders of id and anchor beforehand
        ITransactionalFuture<Map<String, Long>> edges = moveTransaction.add(getSortOrders(table, id, anchor));

        // modify range of sorted items
        moveTransaction.add(modifySortOrderRange(orderRangeIdentifier, table, id, anchor, mode, edges));

        // set the new sort order
        moveTransaction.add(setSortOrder(table, id, anchor, mode, edges, orderRangeIdentifier));

        return moveTransaction;
    }

    public void moveToPosition(final Class<?> table, final String orderRangeIdentifier, final String id,
            final MoveMode mode, final String anchor) throws SQLException {
        SQLTransaction transaction = getMoveTransaction(table, orderRangeIdentifier, id, mode, anchor);
        transaction.execute();
    }

    /**
     * An id present in the map with a null value means the item exists but has no position. An id
     * the query did not return gives null here.
     */
    private Long getSortOrderOfItemThatWillBeMoved(final String id,
            final ITransactionalFuture<Map<String, Long>> edges) {
        Map<String, Long> sortOrders = edges.get();
        if (sortOrders.containsKey(id) && sortOrders.get(id) == null) {
            // an item without a position is treated as if it were behind every other item
            return Long.MAX_VALUE;
        }
        return sortOrders.get(id);
    }

    /**
     * Worked values with the anchor at 3: AFTER gives 3, BEFORE gives 2 and TOP gives -1. A null
     * anchor, an anchor with no row or an anchor without a position also gives -1.
     */
    private Long getSortOrderThatItemWillBeMovedTo(final String anchor, final MoveMode mode,
            final ITransactionalFuture<Map<String, Long>> edges) {
        Long sortOrder = edges.get().get(anchor);
        if (sortOrder != null) {
            switch (mode) {
            case TOP:
                sortOrder = -1L;
                break;
            case AFTER:
                sortOrder = sortOrder;
                break;
            case BEFORE:
                sortOrder = sortOrder - 1;
                break;
            default:
                sortOrder = -1L;
                break;
            }
        } else {
            // no anchor or anchor not found in table --> move to top
            sortOrder = -1L;
        }
        return sortOrder;
    }

    private IUpdate setSortOrder(final Class<?> table, final String id, final String anchor,
            final MoveMode mode, final ITransactionalFuture<Map<String, Long>> edges, final String orderRangeIdentifier)
            throws SQLException {

        return new IUpdate() {
            public void sql(AOQueryGenerator generator) throws Exception {
                Long sortOrderOfItemThatWillBeMoved = getSortOrderOfItemThatWillBeMoved(id, edges);
                Long sortOrderThatItemWillBeMovedTo = getSortOrderThatItemWillBeMovedTo(anchor, mode, edges);

                Long sortOrder = sortOrderThatItemWillBeMovedTo;
                // Example with A0 B1 C2 D3: moving D (3) AFTER A gives target 0. Since 3 is
                // greater, the item lands on 1, after B and C have been pushed to 2 and 3.
                if (sortOrderOfItemThatWillBeMoved > sortOrderThatItemWillBeMovedTo) {
                    // we must step one forward, because we are moving
                    // from a bigger bucket to a smaller one..
                    sortOrder++;
                }
                generator
                .withTable(table, "t")
                .update().tableNoAlias("t")
                .set().colNoAlias("t", "sortOrder").eq().numeric(sortOrder)
                .raw(", ").colNoAlias("t", "orderRangeId").eq().str(orderRangeIdentifier)
                .where().colIdNoAlias("t").eq().numeric(id);
            }

        };

    }

    /**
     * Shifts the items strictly between the two bounds by one toward the item's old slot. The item
     * itself stays untouched because its old position is one of the exclusive bounds.
     */
    private IUpdate modifySortOrderRange(final String orderRangeIdentifier, final Class<?> table,
            final String id, final String anchor, final MoveMode mode,
            final ITransactionalFuture<Map<String, Long>> edges) throws SQLException {
        return new IUpdate() {
            public void sql(AOQueryGenerator generator) throws Exception {

                // An unpositioned item counts as Long.MAX_VALUE. With a target of 1, every item
                // from 2 upward is pushed up by one, and the item is inserted at 2.
                Long sortOrderOfItemThatWillBeMoved = getSortOrderOfItemThatWillBeMoved(id, edges);
                Long sortOrderThatItemWillBeMovedTo = getSortOrderThatItemWillBeMovedTo(anchor, mode, edges);

                // shift all elements in this range by +1 or -1 to prepare
                Long lower = Math.min(sortOrderOfItemThatWillBeMoved, sortOrderThatItemWillBeMovedTo);
                Long upper = Math.max(sortOrderOfItemThatWillBeMoved, sortOrderThatItemWillBeMovedTo);
                // Moving toward smaller positions pushes the items in between up; moving toward
                // larger positions pulls them down.
                String modifier = sortOrderOfItemThatWillBeMoved > sortOrderThatItemWillBeMovedTo ? " + 1" : " - 1";
                // Example with A0 B1 C2 D3: moving B (1) AFTER D gives target 3 and upper becomes
                // 4. C and D drop to 1 and 2, and B is then set to 3. Without the increment, D
                // would stay on 3 alongside B.
                if (sortOrderOfItemThatWillBeMoved < sortOrderThatItemWillBeMovedTo) {
                    // if we are moving to the right and one element will be modified that is already in the right
                    // location then this would currently destroy the ordering (in this specific case).
                    // hence we simply move the "upper" border a bit.
                    upper++;
                }

                generator 
                .withTable(table, "t")
                .update().tableNoAlias("t")
                .set().colNoAlias("t", "sortOrder").eq().raw("(").colNoAlias("t", "sortOrder").raw(" " + modifier).raw(")")
                .where().colNoAlias("t", "sortOrder").gt().numeric(lower)
                .and().colNoAlias("t", "sortOrder").lt().numeric(upper)
                .and().colNoAlias("t", "orderrange").eq().str(orderRangeIdentifier);
            }
        };
    }

    /**
     * Null ids are dropped and repeated ids collapse in the set, so a null anchor queries only the
     * moved item.
     */
    private IResultAwareQuery<Map<String, Long>> getSortOrders(final Class<?> table, final String... ids)
            throws SQLException {

        final Set<String> checkedIds = Sets.newHashSet();
        for (String id : ids) {
            if (id != null) {
                checkedIds.add(id);
            }
        }

        return new ResultAwareQuery<Map<String, Long>>() {

            public void sql(AOQueryGenerator generator) throws Exception {

                generator.withTable(table, "t")
                .select().colId("t").col("t", "sortOrder").from("t")
                .where().inNumeric(new AOQueryGenerator.InOperandCallback() {
                    
                    public void generateOperand(AOQueryGenerator generator) {
                        generator.colId("t");
                    }
                    
                }
                , checkedIds);
            }

            // Ids with no matching row are simply absent from the returned map.
            public Map<String, Long> handleAndStoreResult(ResultSet result) throws Exception {
                Map<String, Long> retVal = Maps.newHashMap();
                while (result.next()) {
                    // An item without a position is kept as null.
                    retVal.put(result.getString(1), getLong(result, 2));
                }
                return retVal;
            }

        };
        
    }

}
