/*
 * Reads and writes dependency rows that link a dependent work item to a dependee. Each method
 * hands an IQuery or IUpdate callback to the inherited sql method, which builds the statement on
 * an AOQueryGenerator and, for queries, turns the ResultSet into the return value. getRequires and
 * getRequiredBy share getDependencies, which joins three levels of the parent hierarchy with
 * per-level child counts, builds a RestDependencyWorkItem tree and prunes it with
 * cleanupDependencies.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependency;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestDependencyWorkItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class WorkItemDependencySQL extends BaseAOPersistenceSQL {

	public WorkItemDependencySQL(ActiveObjectsUtilities activeObjectsUtilities) {
		super(activeObjectsUtilities);
	}

	/**
	 * Keys the map by dependent id, with its dependees in row order, so items without dependencies
	 * have no key. With includeDone true, only the dependent must be in the plan. Otherwise the
	 * dependee must be in the plan too, and neither side may be completed.
	 */
	public Map<String, List<String>> getDependenciesForPlan(final String planId, final boolean includeDone) throws SQLException {
		return sql(new IQuery<Map<String, List<String>>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AODependency.class, "d");
				generator.withTable(AOWorkItem.class, "wDent");
				generator.withTable(AOWorkItem.class, "wDeee");

				// The plan test compares a wDent column, so a dependency whose dependent is not
				// found gives NULL there and is dropped despite the left join.
				generator.select().col("d", "dependent").col("d", "dependee").from("d").leftJoin().table("wDent").on().col("d", "dependent").eq()
						.colId("wDent").leftJoin().table("wDeee").on().col("d", "dependee").eq().colId("wDeee").where().col("wDent", "aoplan").eq()
						.numeric(planId);

				if (!includeDone) {
					generator.and().col("wDent", "status").neq().numeric(WorkItemStatus.COMPLETED).and().col("wDeee", "aoplan").eq()
							.numeric(planId);
				}

				if (!includeDone) {
					generator.and().col("wDeee", "status").neq().numeric(WorkItemStatus.COMPLETED);
				}

			}

			@Override
			public Map<String, List<String>> handleResult(ResultSet result) throws Exception {
				Map<String, List<String>> retVal = Maps.newHashMap();
				// Column 1 is the dependent and column 2 the dependee, matching the select order;
				// a dependent seen on several rows keeps one growing list.
				while (result.next()) {
					String dependent = getString(result, 1);
					String dependee = getString(result, 2);

					if (!retVal.containsKey(dependent)) {
						retVal.put(dependent, Lists.<String> newArrayList());
					}

					retVal.get(dependent).add(dependee);
				}

				return retVal;
			}

		});
	}

	/**
	 * Deletes every row in which the item is either dependent or dependee, so no dependency
	 * pointing at it remains.
	 */
	public void removeAllDependenciesForWorkItem(String id) throws SQLException {
		this.removeAllDependenciesForWorkItem(id, false);
	}

	/**
	 * With dependentOnly true, only the item's own prerequisites go, and rows where other items
	 * depend on it are kept.
	 */
	private void removeAllDependenciesForWorkItem(final String id, final boolean dependentOnly) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AODependency.class, "d").deleteFrom().tableNoAlias("d").where().colNoAlias("d", "dependent").eq().numeric(id);
				if (!dependentOnly) {
					generator.or().colNoAlias("d", "dependee").eq().numeric(id);
				}
			}

		});
	}

	/**
	 * The delete must come before the inserts, or the old prerequisites would stay beside the new
	 * ones; a null or empty list just clears them.
	 */
	public void setDependencies(String id, List<String> prerequisites) throws SQLException {
		this.removeAllDependenciesForWorkItem(id, true);
		if (prerequisites != null) {
			for (String dependee : prerequisites) {
				this.setDependency(id, dependee);
			}
		}
	}

	public void removeDependency(final String dependent, final String dependee) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AODependency.class, "d").deleteFrom().tableNoAlias("d").where().colNoAlias("d", "dependent").eq().numeric(dependent)
						.and().colNoAlias("d", "dependee").eq().numeric(dependee);
			}

		});
	}

	public void setDependency(final String dependent, final String dependee) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AODependency.class, "d").insert().tableNoAlias("d").raw("(").colNoAlias("d", "dependent").colNoAlias("d", "dependee")
						.raw(") VALUES (").numeric(dependent).raw(",").numeric(dependee).raw(")");
			}

		});
	}

	/**
	 * Matches d.dependee against the hierarchy and filters on d.dependent, which lists what this
	 * item depends on; getRequiredBy swaps the two columns to list what depends on it.
	 */
	public List<RestDependencyWorkItem> getRequires(String workItemId, Boolean includeDone) throws SQLException {
		return getDependencies(workItemId, "dependee", "dependent", includeDone);
	}

	public List<RestDependencyWorkItem> getRequiredBy(String workItemId, Boolean includeDone) throws SQLException {
		return getDependencies(workItemId, "dependent", "dependee", includeDone);
	}

	/**
	 * Recurses into children first, so pruning works bottom-up: a non-real root whose only child
	 * is non-real and childless first loses that child, becomes childless and is then removed
	 * itself.
	 */
	private static void cleanupDependencies(List<RestDependencyWorkItem> workItems) {
		for (RestDependencyWorkItem workItem : workItems) {
			if (workItem.getChildren() != null) {
				cleanupDependencies(workItem.getChildren());
			}
		}

		Iterables.removeIf(workItems, new Predicate<RestDependencyWorkItem>() {

			@Override
			public boolean apply(RestDependencyWorkItem workItem) {
				return !workItem.getRealDependency() && (workItem.getChildren() == null || workItem.getChildren().size() == 0);
			}

		});
	}

	/**
	 * Each result row is one path of top item, child and grandchild (w0, w1, w2) joined through
	 * aoParent. columnJoin is the dependency column matched against those items, and columnClause
	 * is the one compared with workItemId.
	 */
	private List<RestDependencyWorkItem> getDependencies(final String workItemId, final String columnJoin, final String columnClause,
			final Boolean includeDone) throws SQLException {
		final List<String> hierarchies = Lists.newArrayList();
		// The level count sets the aliases, the joins and the row width: seven columns per level,
		// so three levels give 21 columns.
		for (int i = 0; i < 3; i++) {
			hierarchies.add("w" + i);
		}

		return sql(new IQuery<List<RestDependencyWorkItem>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				for (String hierarchy : hierarchies) {
					generator.withTable(AOWorkItem.class, hierarchy);
					generator.withTable(AOWorkItem.class, getHierarchyCounterAlias(hierarchy));
				}
				generator.withTable(AODependency.class, "d");

				generator.select();
				for (String hierarchy : hierarchies) {
					addHierarchySelect(generator, hierarchy, columnJoin);
				}

				generator.from(hierarchies.get(0));
				for (int i = 1; i < hierarchies.size(); i++) {
					addHierarchyJoin(generator, hierarchies.get(i), hierarchies.get(i - 1));
				}

				for (String hierarchy : hierarchies) {
					addChildCountJoin(generator, hierarchy);
				}

				// A path qualifies if the dependency matches at any of its levels; the WHERE on
				// columnClause then drops paths where no dependency row joined.
				generator.leftJoin().table("d").on().raw("(");
				for (int i = 0; i < hierarchies.size(); i++) {
					if (i > 0) {
						generator.or();
					}

					generator.col("d", columnJoin).eq().colId(hierarchies.get(i));
				}
				generator.raw(")");

				// Requiring w0 to have no parent makes every path start at a top-level item, and
				// that item becomes a root of the returned tree.
				generator.where().col("d", columnClause).eq().numeric(workItemId).and().col(hierarchies.get(0), "aoParent").isNull();

				// Keeps a path while at least one level is not completed; a null includeDone
				// throws a NullPointerException on unboxing here.
				if (!includeDone) {
					generator.and().raw("(");
					for (int i = 0; i < hierarchies.size(); i++) {
						if (i > 0) {
							generator.or();
						}

						generator.col(hierarchies.get(i), "status").neq().numeric(WorkItemStatus.COMPLETED);
					}
					generator.raw(")");
				}
			}

			@Override
			public List<RestDependencyWorkItem> handleResult(ResultSet result) throws Exception {
				List<RestDependencyWorkItem> retVal = Lists.newArrayList();
				Map<String, RestDependencyWorkItem> idMap = Maps.newHashMap();

				// First read all rows: an id can show up as a real dependency in a later row than
				// the one that creates its object, and RestDependencyWorkItem cannot be changed
				// afterwards, so the real flag is collected over all rows before building.
				List<Object[][]> rows = Lists.newArrayList();
				java.util.Set<String> realIds = com.google.common.collect.Sets.newHashSet();
				while (result.next()) {
					// Values are read in the order addHierarchySelect writes them, and index runs
					// on across levels, so level i starts at column 1 + 7 * i; for example, level
					// 1's id is column 8.
					Object[][] row = new Object[hierarchies.size()][];
					int index = 1;
					for (int i = 0; i < hierarchies.size(); i++) {
						String id = getString(result, index++);
						String title = getString(result, index++);
						Integer type = getInteger(result, index++);
						Integer itemStatus = getInteger(result, index++);
						Boolean isRealDependency = getBoolean(result, index++);
						Integer childCount = getInteger(result, index++);
						Integer openChildCount = getInteger(result, index++);
						row[i] = new Object[] {id, title, type, itemStatus, isRealDependency, childCount, openChildCount};
						if (id != null && Boolean.TRUE.equals(isRealDependency)) {
							realIds.add(id);
						}
					}
					rows.add(row);
				}

				for (Object[][] row : rows) {
					String parentId = null;
					for (Object[] level : row) {
						String id = (String) level[0];
						if (id != null) {
							Integer status = (Integer) level[3];
							Integer childCount = (Integer) level[5];
							Integer openChildCount = (Integer) level[6];

							// An item whose children are all completed is shown as completed
							// whatever its own status. For example, childCount 3 with
							// openChildCount 0 becomes COMPLETED, while a null or zero childCount
							// keeps the stored status.
							if ((childCount != null && childCount > 0) && (openChildCount == null || openChildCount == 0)) {
								status = WorkItemStatus.COMPLETED;
							}

							// One item appears on many rows, once per path through it. Only the
							// first such row creates it, so it sits under the parent from that
							// row. That parent is already in idMap because its level was handled
							// earlier in the same row.
							if (!idMap.containsKey(id)) {
								RestDependencyWorkItem item = new RestDependencyWorkItem(id, (String) level[1],
										(Integer) level[2], childCount, realIds.contains(id), status);
								if (parentId == null) {
									retVal.add(item);
								} else {
									idMap.get(parentId).addChild(item);
								}
								idMap.put(id, item);
							}

							parentId = id;
						}
					}
				}

				cleanupDependencies(retVal);

				return retVal;
			}

		});

	}

	private static void addHierarchyJoin(AOQueryGenerator generator, String hierarchy, String parentHierarchy) {
		generator.leftJoin().table(hierarchy).on().col(hierarchy, "aoParent").eq().colId(parentHierarchy);
	}

	/**
	 * Column aliases shared by the subquery in addChildCountJoin and the select in
	 * addHierarchySelect, so the two must match.
	 */
	private static final String CHILDCOUNT = "CHILDCOUNT";
	private static final String OPENCHILDCOUNT = "OPENCHILDCOUNT";

	private static String getHierarchyCounterAlias(String hierarchy) {
		return hierarchy + "Counter";
	}

	/**
	 * Adds seven columns for one level, in the order handleResult reads them. The CASE column is
	 * true only when this level's item is the one the dependency row points at, which separates
	 * real dependencies from the ancestors and descendants that only complete the path.
	 */
	private static void addHierarchySelect(AOQueryGenerator generator, String hierarchy, String columnJoin) {
		String hierarchyCounter = getHierarchyCounterAlias(hierarchy);
		generator.colId(hierarchy).col(hierarchy, "title").col(hierarchy, "type").col(hierarchy, "status");
		generator.raw(", (CASE WHEN ").col("d", columnJoin).eq().colId(hierarchy).raw("THEN").bool(true).raw("ELSE").bool(false).raw("END)");
		generator.raw(",").appendTableAlias(hierarchyCounter).raw(".").quoted(CHILDCOUNT);
		generator.raw(",").appendTableAlias(hierarchyCounter).raw(".").quoted(OPENCHILDCOUNT).setLastCol(true);
	}

	/**
	 * Left-joins a subquery that groups items by parent, counting all children and, as
	 * OPENCHILDCOUNT, those whose status is not COMPLETED. An item without children gets NULL
	 * counts, which handleResult treats like zero.
	 */
	private static void addChildCountJoin(AOQueryGenerator generator, String hierarchy) {
		String hierarchyCounter = getHierarchyCounterAlias(hierarchy);
		generator.leftJoin().raw("(").select().col(hierarchyCounter, "aoParent");
		generator.raw(", COUNT(*) AS").quoted(CHILDCOUNT).raw(", SUM(").raw("CASE WHEN").col(hierarchyCounter, "status").neq()
				.numeric(WorkItemStatus.COMPLETED).raw("THEN 1 ELSE 0 END").raw(") AS").quoted(OPENCHILDCOUNT);
		generator.from(hierarchyCounter).groupBy().col(hierarchyCounter, "aoParent").raw(") ").quoted(hierarchyCounter).on()
				.col(hierarchyCounter, "aoParent").eq().colId(hierarchy);
	}
}
