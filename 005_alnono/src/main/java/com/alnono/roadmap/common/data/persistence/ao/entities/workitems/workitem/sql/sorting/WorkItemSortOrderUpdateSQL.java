/*
 * Moves a work item within the sort order of its ordering range inside one custom transaction,
 * first turning a target that has no sort order into a neighbouring sorted item. If the moved item
 * has its own sort order it is moved directly; otherwise each of its children is moved in turn.
 * The private queries that resolve the range and the target look up to two levels below an item,
 * because an item without a sort order is represented in the ordering by its descendants. All
 * queries use the connection of the enclosing transaction.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.sorting;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.SortingSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.TransactionalSortingSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemSelectSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ICustomTransaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class WorkItemSortOrderUpdateSQL extends BaseTransactionalAOPersistenceSQL {

    private final SortingSQL sortingSQL;
    private final TransactionalSortingSQL transactionalSortingSQL;
    private final WorkItemSelectSQL workItemSelectSQL;

    public WorkItemSortOrderUpdateSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.sortingSQL = new SortingSQL(activeObjectsUtilities);
        this.transactionalSortingSQL = new TransactionalSortingSQL(activeObjectsUtilities);
        this.workItemSelectSQL = new WorkItemSelectSQL(activeObjectsUtilities);
    }


	public void move(final String itemToMove, final String target, final MoveMode requestedMode)
			throws SQLException {
		// Without a target the item goes to the top, whatever mode was requested.
		final MoveMode mode = target == null ? MoveMode.TOP : requestedMode;
		inCustomTransaction(new ICustomTransaction<Void>() {
			@Override
			public Void execute(Connection connection) throws SQLException {
				// A non-null sort order means the item has its own place in the range; otherwise
				// only its children have one.
				boolean isStoryOrUnstructuredEpic = sortingSQL.getSortOrderInCustomTransaction(AOWorkItem.class,
						itemToMove, connection) != null;

				String rangeIdentifier = getRangeIdentifierConsideringChildren(itemToMove, connection);

				String actualMoveTarget = null;
				if (target != null) {
					actualMoveTarget = getValidMoveTarget(itemToMove, target, rangeIdentifier, mode, connection);
				}

				// Also reached when the target is the sorted item itself, so moving an item onto
				// itself changes nothing.
				if (actualMoveTarget != null && actualMoveTarget.equals(itemToMove)) {
					return null;
				}

				if (isStoryOrUnstructuredEpic) {
					transactionalSortingSQL.getMoveTransaction(AOWorkItem.class, rangeIdentifier, itemToMove, mode,
							actualMoveTarget).execute(connection);
				} else {
					// items without own sort order are moved by moving their children
					List<String> childIds = workItemSelectSQL.getChildrenInCustomTransaction(itemToMove, connection);
					// With TOP, each later move lands above the earlier ones, so moving the last
					// child first keeps the children's relative order. With BEFORE, each later move
					// lands below the earlier ones, so the original order is kept.
					if (mode != MoveMode.BEFORE) {
						Collections.reverse(childIds);
					}

					for (String childId : childIds) {
						transactionalSortingSQL.getMoveTransaction(AOWorkItem.class, rangeIdentifier, childId, mode,
								actualMoveTarget).execute(connection);
					}
				}

				return null;
			}
		});
	}

	/**
	 * Resolves target into an item that has a sort order in the range. A sorted target is used as
	 * is. Otherwise BEFORE uses the first item of the target's block and other modes its last
	 * item, while a direct child of the target is placed relative to the item just above the
	 * block. Example: X=1, C1=2, C2=3, Y=4 with C1 and C2 under unsorted T; AFTER T gives C2,
	 * BEFORE T gives C1, moving C2 onto T gives X.
	 */
	private String getValidMoveTarget(final String itemToMove, final String target,
			final String rangeIdentifier, final MoveMode mode, Connection connection) throws SQLException {
		Long sortOrder = sortingSQL.getSortOrderInCustomTransaction(AOWorkItem.class, target, connection);
		if (sortOrder != null) {
			return target;
		}

		// itemToMove is left out of the descendants, so its current position does not count as the
		// start of the target's block.
		Pair<String, Long> sortOrderPair = getSortOrderConsiderChildren(target, itemToMove, rangeIdentifier, connection);
		sortOrder = sortOrderPair.getRight();

		boolean isChild = workItemSelectSQL.isDirectChildOf(itemToMove, target, connection);
		if (isChild) {
			if (sortOrder == null) {
				// With no other sorted descendant there is nothing to move relative to, and
				// returning itemToMove makes move stop.
				return itemToMove;
			} else {
				// Looks up the item whose sort order is exactly one below the block's start; if no
				// item has that value, null comes back and the move runs with a null target.
				return getItemBySortOrder(rangeIdentifier, sortOrder - 1L, connection);
			}
		} else {
			if (mode == MoveMode.BEFORE) {
				return sortOrderPair.getLeft();
			} else {
				String sortOrderItemBeforeNextValidSortOrder = getSortOrderItemBeforeNextValidSortOrder(target,
						rangeIdentifier, sortOrder, connection);
				// null means no item outside the target's direct children follows the block, so
				// the block ends the range and the range's last item is used.
				if (sortOrderItemBeforeNextValidSortOrder == null) {
					return getItemWithHighestSortOrder(rangeIdentifier, connection);
				}

				return sortOrderItemBeforeNextValidSortOrder;
			}
		}
	}

	/**
	 * Returns the item's own orderRangeIdentifier, or else a child's, or else a grandchild's, via
	 * COALESCE over two left joins. An item with several children yields several rows and only the
	 * first is read; an unknown id gives null.
	 */
	private String getRangeIdentifierConsideringChildren(final String id, Connection connection)
			throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// joins the item with its children and grandchildren
				List<String> hierarchies = Lists.newArrayList();
				for (int i = 0; i < 3; i++) {
					hierarchies.add("w" + i);
					generator.withTable(AOWorkItem.class, hierarchies.get(i));
				}

				generator.select().raw("COALESCE(");
				for (String hierarchy : hierarchies) {
					generator.col(hierarchy, "orderRangeIdentifier");
				}

				generator.raw(")").from(hierarchies.get(0));
				for (int i = 1; i < hierarchies.size(); i++) {
					generator.leftJoin().table(hierarchies.get(i)).on().colId(hierarchies.get(i - 1)).eq()
							.col(hierarchies.get(i), "aoParent");
				}

				generator.where().colId(hierarchies.get(0)).eq().numeric(id);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return BaseAOPersistenceSQL.getString(result, 1);
				} else {
					return null;
				}
			}
		}, connection, false);
	}

	/**
	 * Exact match on range and sort order; null when no item has that value.
	 */
	private String getItemBySortOrder(final String orderRangeIdentifier, final Long sortOrder,
			Connection connection) throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "t").select().colId("t").from("t").where()
						.col("t", "orderRangeIdentifier").eq().str(orderRangeIdentifier).and()
						.col("t", "sortOrder").eq().numeric(sortOrder);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return BaseAOPersistenceSQL.getString(result, 1);
				} else {
					return null;
				}
			}
		}, connection, false);
	}

	/**
	 * Finds the last item of itemId's block. The subquery takes the smallest sort order above
	 * itemSortOrder that is not held by a direct child of itemId, and the outer query returns the
	 * highest-sorted item below it. With X=1, C1=2, C2=3, Y=4 and C1, C2 under T, the subquery
	 * gives 4 and the result is C2. If nothing follows, MIN is null, no row matches and null is
	 * returned.
	 */
	private String getSortOrderItemBeforeNextValidSortOrder(final String itemId, final String rangeIdentifier,
			final Long itemSortOrder, Connection connection) throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator
						.withTable(AOWorkItem.class, "w")
						.withTable(AOWorkItem.class, "i")
						.select()
						.colId("w")
						.from("w")
						.where()
						.col("w", "sortOrder")
						.lt()
						.raw("(")
						.select()
						.raw("MIN(")
						.col("i", "sortOrder")
						.raw(")")
						.from("i")
						.where()
						.raw("(")
						.col("i", "aoParent")
						.isNull()
						.or()
						.col("i", "aoParent")
						.neq()
						.numeric(itemId)
						.raw(")")
						.and()
						.col("i", "sortOrder")
						.gt()
						.numeric(itemSortOrder)
						.and()
						.col("i", "orderRangeIdentifier")
						.eq()
						.str(rangeIdentifier)
						.raw(")")
						.and()
						.col("w", "orderRangeIdentifier")
						.eq()
						.str(rangeIdentifier)
						.orderBy()
						.col("w", "sortOrder")
						.desc();
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return BaseAOPersistenceSQL.getString(result, 1);
				} else {
					return null;
				}
			}
		}, connection, false);
	}

	/**
	 * Last item of the range by sort order, or null for an empty range.
	 */
	private String getItemWithHighestSortOrder(final String rangeIdentifier, Connection connection)
			throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").withTable(AOWorkItem.class, "i").select().colId("w").from("w")
						.where().col("w", "orderRangeIdentifier").eq().str(rangeIdentifier).and()
						.col("w", "sortOrder").eq().raw("(").select().raw("MAX(")
						.col("i", "sortOrder").raw(")").from("i").where()
						.col("i", "orderRangeIdentifier").eq().str(rangeIdentifier).raw(")");
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return BaseAOPersistenceSQL.getString(result, 1);
				} else {
					return null;
				}
			}
		}, connection, false);
	}

	/**
	 * Returns the first item of id's block as (id, sortOrder). The inner query takes the smallest
	 * first non-null sort order of id, child and grandchild over the joined rows, skipping
	 * childIdToIgnore on both lower levels. The outer query maps that value back to an item in the
	 * range. With no sorted descendant MIN is null, nothing matches and (null, null) is returned.
	 */
	private Pair<String, Long> getSortOrderConsiderChildren(final String id, final String childIdToIgnore,
			final String rangeIdentifier, Connection connection) throws SQLException {
		return sql(new IQuery<Pair<String, Long>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").select().colId("w").col("w", "sortOrder").from("w")
						.where().col("w", "orderRangeIdentifier").eq().str(rangeIdentifier).and()
						.col("w", "sortOrder").eq().raw("(");

				List<String> hierarchies = Lists.newArrayList();
				for (int i = 0; i < 3; i++) {
					hierarchies.add("w" + i);
					generator.withTable(AOWorkItem.class, hierarchies.get(i));
				}

				generator.select().raw("MIN(COALESCE(");
				for (String hierarchy : hierarchies) {
					generator.col(hierarchy, "sortOrder");
				}

				generator.raw("))").from(hierarchies.get(0));
				for (int i = 1; i < hierarchies.size(); i++) {
					generator.leftJoin().table(hierarchies.get(i)).on().colId(hierarchies.get(i - 1)).eq()
							.col(hierarchies.get(i), "aoParent");
				}

				generator.where().colId(hierarchies.get(0)).eq().numeric(id);
				// The null check keeps rows where a join level found nothing; without it those
				// rows would drop out, since a comparison with NULL is not true.
				for (int i = 1; i < hierarchies.size(); i++) {
					generator.and().raw("(").colId(hierarchies.get(i)).isNull().or().colId(hierarchies.get(i)).neq()
							.numeric(childIdToIgnore).raw(")");
				}

				generator.raw(")");
			}

			@Override
			public Pair<String, Long> handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					String id = BaseAOPersistenceSQL.getString(result, 1);
					Long sortOrder = getLong(result, 2);
					return Pair.of(id, sortOrder);
				} else {
					return Pair.of(null, null);
				}
			}
		}, connection, false);
	}

}
