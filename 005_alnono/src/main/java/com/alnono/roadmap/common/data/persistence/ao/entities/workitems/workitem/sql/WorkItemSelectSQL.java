/*
 * Read-only queries over the work item table: ranking the epics of a plan, parent and child
 * lookups, child counts and a type lookup. Most methods build an IQuery. Its sql callback
 * describes the statement through AOQueryGenerator, and its handleResult turns the ResultSet into
 * the return value; the inherited sql helper runs both. The parent and children queries also come
 * in a form that takes a caller's Connection, so they can run on a connection the caller already
 * holds.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select.WorkItemsWithTypeQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class WorkItemSelectSQL extends BaseAOPersistenceSQL {

    public WorkItemSelectSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


	/**
	 * Ranks a plan's epics. An inner query lists each epic with its own sortOrder and the smallest
	 * sortOrder among its children. The outer query orders by the epic's sortOrder and falls back
	 * to that child minimum when the epic has none. Example: epic A has no sortOrder and children
	 * at 5 and 9, and epic B has sortOrder 3; they come out as B then A, so B gets rank 0 and A
	 * gets rank 1.
	 */
	public Map<String, Long> getEpicsSortOrder(final String planId, final boolean excludeDone) throws Exception {
		return sql(new IQuery<Map<String, Long>>() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				String epic = "epic";
				String story = "story";
				sql.withTable(AOWorkItem.class, story).withTable(AOWorkItem.class, epic).select().quoted("EPICID").from().raw("(").select().col(epic, "ID_OTHER", false).raw("AS").quoted("EPICID").raw(",").col(epic, "sortOrder").raw("AS").quoted("EPICSORTORDER").raw(",").raw("MIN(").col(story, "sortOrder").raw(")").raw("AS").quoted("MINSTORYSORTORDER").from(epic).leftJoin().table(story).on().col(story, "aoparent").eq().col(epic, "ID_OTHER", false).where().col(epic, "type").eq().numeric(WorkItems.Types.EPIC).and().col(epic, "aoplan").eq().numeric(planId);

				// The child-status test still lets through epics with no children, because the
				// left join leaves the story status null for them.
				if (excludeDone) {
					sql.and().raw("(").col(story, "status").isNull().or().col(story, "status").neq().numeric(WorkItemStatus.COMPLETED).raw(")");
					sql.and().raw("(").col(epic, "status").isNull().or().col(epic, "status").neq().numeric(WorkItemStatus.COMPLETED).raw(")");
				}

				sql.groupBy().colId(epic).raw(",").col(epic, "sortOrder").raw(")").quoted("INNER").orderBy().raw("COALESCE(").quoted("EPICSORTORDER").raw(",").quoted("MINSTORYSORTORDER").raw(")");
			}

			@Override
			public Map<String, Long> handleResult(ResultSet res) throws Exception {
				Map<String, Long> retVal = Maps.newHashMap();
				// Ranks are assigned in row order starting at 0. They are therefore dense and
				// follow the ORDER BY, not the stored sortOrder values.
				long order = 0;
				while (res.next()) {
					String epicId = getString(res, 1);
					retVal.put(epicId, order);
					order++;
				}
				return retVal;
			}
		});
	}

	/**
	 * Compares only the stored aoParent column, the same check as isDirectChildOf, but runs on the
	 * helper's own connection instead of a supplied one.
	 */
	public boolean isChildOf(final String item, final String potentialParent) throws SQLException {
		return sql(isDirectChildOfQuery(item, potentialParent));
	}

	public boolean isDirectChildOf(final String item, final String potentialParent, final Connection connection) throws SQLException {
		return sql(isDirectChildOfQuery(item, potentialParent), connection, false);
	}

	private IQuery<Boolean> isDirectChildOfQuery(final String item, final String potentialParent) {
		return new IQuery<Boolean>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "t").select().col("t", "aoParent").from("t").where().colId("t").eq().numeric(item);
			}

			@Override
			public Boolean handleResult(ResultSet res) throws Exception {
				// Returns false when the item does not exist. potentialParent must not be null,
				// since equals is called on it.
				return res.next() && potentialParent.equals(getString(res, 1));
			}
		};
	}

	private IQuery<List<String>> getChildrenQuery(final String workItemId) throws SQLException {
		return new IQuery<List<String>>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				// Child ids are returned ordered by sortOrder.
				sql.withTable(AOWorkItem.class, "t").select().col("t", "ID_OTHER", false).from("t").where().col("t", "aoparent").eq().numeric(workItemId).orderBy().col("t", "sortOrder");
			}

			@Override
			public List<String> handleResult(ResultSet res) throws Exception {
				List<String> retVal = Lists.newArrayList();
				while (res.next()) {
					retVal.add(getString(res, 1));
				}
				return retVal;
			}
		};
	}

	public List<String> getChildrenInCustomTransaction(final String workItemId, final Connection connection) throws SQLException {
		return sql(getChildrenQuery(workItemId), connection, false);
	}

	public int countChildren(final String workItemId) throws SQLException {
		return sql(new IQuery<Integer>() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").select().raw("COUNT(*)").from("w").where().col("w", "aoparent").eq().numeric(workItemId);
			}

			@Override
			public Integer handleResult(ResultSet res) throws Exception {
				// COUNT(*) yields a row here; the 0 fallback only covers an empty result.
				if (res.next()) {
					return getInt(res, 1);
				}
				return 0;
			}
		});
	}

	public String getParentId(final String id) throws SQLException {
		return sql(new IQuery<String>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").select().col("w", "aoParent").from("w").where().colId("w").eq().numeric(id);
			}

			@Override
			public String handleResult(ResultSet res) throws Exception {
				// Returns null when no work item has this id.
				if (res.next()) {
					return getString(res, 1);
				}
				return null;
			}
		});
	}

	public Integer getWorkItemType(final String id) throws SQLException {
		return sql(new IQuery<Integer>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").select().col("w", "type").from("w").where().colId("w").eq().numeric(id);
			}

			@Override
			public Integer handleResult(ResultSet res) throws Exception {
				if (res.next()) {
					// Returns null rather than a default type when the id matches nothing.
					return getInt(res, 1);
				}
				return null;
			}
		});
	}

	/**
	 * Delegates both the statement and the row mapping to WorkItemsWithTypeQuery.
	 */
	public List<IWorkItem> listWorkItemDescriptionsWithType(final String planId, final int type, final boolean includeDone) throws SQLException {
		return sql(WorkItemsWithTypeQuery.create(planId, type, includeDone));
	}
}
