/*
 * Read-only queries on work item rows that help keep sort orders consistent: what to do when a
 * child is deleted, and which item currently ends an ordering range or an epic's children. Each
 * method builds one SQL statement through the query generator and reads at most the first row of
 * its result.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.sorting;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.DeleteSortAction;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkItemSortingSQL extends BaseAOPersistenceSQL {

    public WorkItemSortingSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


	/**
	 * Returns the deleted item's parent id, sort order and range identifier, or null when the rule
	 * does not apply.
	 */
	public DeleteSortAction reactToChildDeletion(final String id) throws SQLException {
		// The counted children include the item itself, so a count of 1 means it is the only
		// child. An item without a parent never matches: the count over a NULL parent is 0, and
		// the left join leaves p.type NULL.
		return sql(new IQuery<DeleteSortAction>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// only applies if the item is the last child of a parent that is not an initiative
				generator
						.withTable(AOWorkItem.class, "w")
						.withTable(AOWorkItem.class, "i")
						.withTable(AOWorkItem.class, "p")
						.select()
						.col("w", "aoParent")
						.col("w", "sortOrder")
						.col("w", "orderRangeIdentifier")
						.from("w")
						.leftJoin()
						.table("p")
						.on()
						.colId("p")
						.eq()
						.col("w", "aoParent")
						.where()
						.colId("w")
						.eq()
						.numeric(id)
						.and()
						.raw("(")
						.select()
						.raw("count(*)")
						.from("i")
						.where()
						.col("i", "aoParent")
						.eq()
						.col("w", "aoParent")
						.raw(")")
						.eq()
						.numeric(1)
						.and()
						.col("p", "type")
						.neq()
						.numeric(WorkItems.Types.INITIATIVE);
			}

			@Override
			public DeleteSortAction handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return new DeleteSortAction(getString(result, 1), getLong(result, 2), getString(result, 3));
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * Range identifiers are built as orderRangeId + "-" + planId, e.g. "abc" and "12" give
	 * "abc-12". Returns the item with the range's largest sort order, the first one if several
	 * share it, or null for an empty range.
	 */
	public String getIdWithHighestSortOrder(final String planId, final String orderRangeId) throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator
						.withTable(AOWorkItem.class, "w")
						.withTable(AOWorkItem.class, "wInner")
						.select()
						.colId("w")
						.from("w")
						.where()
						.col("w", "sortOrder")
						.eq()
						.raw("(")
						.select()
						.raw("MAX(").col("w", "sortOrder").raw(")")
						.from("w")
						.where()
						.col("w", "orderRangeIdentifier")
						.eq()
						.str(orderRangeId + "-" + planId)
						.raw(")")
						.and()
						.col("w", "orderRangeIdentifier")
						.eq()
						.str(orderRangeId + "-" + planId);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getString(result, 1);
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * Same lookup as getIdWithHighestSortOrder, but over the direct children of epicId instead of
	 * a range.
	 */
	public String getIdWithHighestSortOrderInEpic(final String epicId) throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator
						.withTable(AOWorkItem.class, "w")
						.withTable(AOWorkItem.class, "wInner")
						.select()
						.colId("w")
						.from("w")
						.where()
						.col("w", "sortOrder")
						.eq()
						.raw("(")
						.select()
						.raw("MAX(").col("w", "sortOrder").raw(")")
						.from("w")
						.where()
						.col("w", "aoparent")
						.eq()
						.numeric(epicId)
						.raw(")")
						.and()
						.col("w", "aoparent")
						.eq()
						.numeric(epicId);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getString(result, 1);
				} else {
					// When the epic has no child with a sort order, the epic's own id is returned,
					// so this method does not return null.
					return epicId;
				}
			}
		});
	}
}
