/*
 * Stores and queries directed links between work items, each row pairing a dependent with the
 * dependee it relies on. Every public method wraps one SQL statement in an IQuery or IUpdate that
 * is passed to the inherited sql runner, which calls the generator callback and, for queries,
 * handleResult. Replacing an item's prerequisites deletes its outgoing links first and then
 * inserts one row per prerequisite. The requires and required-by lookups share one three-level
 * tree query whose flat rows are rebuilt into nested RestDependencyWorkItem objects and then
 * pruned.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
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

    /**
     * Column aliases for the child-count subquery; addChildCountJoin defines them and
     * addHierarchySelect reads them, so both must use the same quoted names.
     */
    private static final String CHILDCOUNT = "CHILDCOUNT";

    private static final String OPENCHILDCOUNT = "OPENCHILDCOUNT";

    /**
     * Maps each dependent id in the plan to the list of its dependee ids, in result order. A
     * dependent with several dependees gets one list entry per link row.
     */
    public static Map<String, List<String>> getDependenciesForPlan(final String planId, final boolean includeDone) throws SQLException {
        return sql(new IQuery<Map<String, List<String>>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AODependency.class, "d")
                        .withTable(AOWorkItem.class, "wDent")
                        .withTable(AOWorkItem.class, "wDeee")
                        .select()
                        .col("d", "dependent")
                        .col("d", "dependee")
                        .from("d")
                        .leftJoin()
                        .table("wDent")
                        .on()
                        .col("d", "dependent")
                        .eq()
                        .colId("wDent")
                        .leftJoin()
                        .table("wDeee")
                        .on()
                        .col("d", "dependee")
                        .eq()
                        .colId("wDeee")
                        .where()
                        .col("wDent", "aoplan")
                        .eq()
                        .numeric(planId);

                // Only when done items are excluded must the dependee also be in the plan; with
                // includeDone, a dependee from another plan is still returned as long as the
                // dependent belongs to the plan.
                if (!includeDone) {
                    generator
                            .and()
                            .col("wDent", "status")
                            .neq()
                            .numeric(WorkItemStatus.COMPLETED)
                            .and()
                            .col("wDeee", "aoplan")
                            .eq()
                            .numeric(planId);
                }

                if (!includeDone) {
                    generator
                            .and()
                            .col("wDeee", "status")
                            .neq()
                            .numeric(WorkItemStatus.COMPLETED);
                }
            }

            @Override
            public Map<String, List<String>> handleResult(ResultSet result) throws Exception {
                Map<String, List<String>> retVal = Maps.newHashMap();
                while (result.next()) {
                    String dependent = getString(result, 1);
                    String dependee = getString(result, 2);

                    // Create the list on the first row for a dependent, so the add below never
                    // hits a missing key.
                    if (!retVal.containsKey(dependent)) {
                        retVal.put(dependent, Lists.<String>newArrayList());
                    }

                    retVal.get(dependent).add(dependee);
                }

                return retVal;
            }
        });
    }

    /**
     * Deletes every link the item takes part in, both as dependent and as dependee.
     */
    public static void removeAllDependenciesForWorkItem(final String id) throws SQLException {
        removeAllDependenciesForWorkItem(id, false);
    }

    private static void removeAllDependenciesForWorkItem(final String id, final boolean dependentOnly) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AODependency.class, "d")
                        .deleteFrom()
                        .tableNoAlias("d")
                        .where()
                        .colNoAlias("d", "dependent")
                        .eq()
                        .numeric(id);

                // Without this OR, only rows where the id is the dependent are deleted;
                // setDependencies relies on that to keep links that point at the item.
                if (!dependentOnly) {
                    generator
                            .or()
                            .colNoAlias("d", "dependee")
                            .eq()
                            .numeric(id);
                }
            }
        });
    }

    /**
     * Replaces the item's prerequisites: the deletion must come first, or old prerequisites would
     * remain next to the new ones. A null list only clears them; each list entry becomes one
     * inserted row, so a repeated id is inserted once per occurrence.
     */
    public static void setDependencies(final String id, final List<String> prerequisites) throws SQLException {
        removeAllDependenciesForWorkItem(id, true);

        if (prerequisites != null) {
            for (String dependee : prerequisites) {
                setDependency(id, dependee);
            }
        }
    }

    public static void removeDependency(final String dependent, final String dependee) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AODependency.class, "d")
                        .deleteFrom()
                        .tableNoAlias("d")
                        .where()
                        .colNoAlias("d", "dependent")
                        .eq()
                        .numeric(dependent)
                        .and()
                        .colNoAlias("d", "dependee")
                        .eq()
                        .numeric(dependee);
            }
        });
    }

    public static void setDependency(final String dependent, final String dependee) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AODependency.class, "d")
                        .insert()
                        .tableNoAlias("d")
                        .raw("(")
                        .colNoAlias("d", "dependent")
                        .colNoAlias("d", "dependee")
                        .raw(") VALUES (")
                        .numeric(dependent)
                        .raw(",")
                        .numeric(dependee)
                        .raw(")");
            }
        });
    }

    /**
     * Items that the given item depends on: the tree levels are matched on the dependee column
     * while the given id must be the dependent.
     */
    public static List<RestDependencyWorkItem> getRequires(String workItemId, Boolean includeDone) throws SQLException {
        return getDependencies(workItemId, "dependee", "dependent", includeDone);
    }

    /**
     * Items that depend on the given item: the columns are swapped relative to getRequires, so
     * tree levels match the dependent and the given id is the dependee.
     */
    public static List<RestDependencyWorkItem> getRequiredBy(String workItemId, Boolean includeDone) throws SQLException {
        return getDependencies(workItemId, "dependent", "dependee", includeDone);
    }

    /**
     * Prunes the tree bottom-up. Children are cleaned before their parent is tested, so a parent
     * whose only children were all removed now has an empty list and is removed too; for example a
     * non-real root whose single non-real child has no children disappears together with it.
     */
    private static void cleanupDependencies(List<RestDependencyWorkItem> workItems) {
        //step 1: recurse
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
     * Builds a tree of at most three levels (root, child, grandchild) that contains each linked
     * item together with its ancestors. columnJoin names the link column matched against the tree
     * items and columnClause the column that must equal workItemId.
     */
    private static List<RestDependencyWorkItem> getDependencies(final String workItemId, final String columnJoin, final String columnClause, final Boolean includeDone) throws SQLException {
        final List<String> hierarchies = Lists.newArrayList();
        for (int i = 0; i < 3; i++) {
            hierarchies.add("w" + i);
        }

        return sql(new IQuery<List<RestDependencyWorkItem>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Each level gets its own alias plus a second alias for its child-count subquery,
                // e.g. w1 and w1Counter.
                for (String hierarchy : hierarchies) {
                    generator
                            .withTable(AOWorkItem.class, hierarchy)
                            .withTable(AOWorkItem.class, getHierarchyCounterAlias(hierarchy))
                    ;
                }
                generator
                        .withTable(AODependency.class, "d");

                generator
                        .select();

                // Each level adds seven columns, so a row has 21 columns in level order, which
                // handleResult reads back in the same order.
                for (String hierarchy : hierarchies) {
                    addHierarchySelect(generator, hierarchy, columnJoin);
                }

                generator
                        .from(hierarchies.get(0));

                // Left joins keep a root even when it has no children, leaving the deeper level
                // columns null.
                for (int i = 1; i < hierarchies.size(); i++) {
                    addHierarchyJoin(generator, hierarchies.get(i), hierarchies.get(i - 1));
                }

                for (String hierarchy : hierarchies) {
                    addChildCountJoin(generator, hierarchy);
                }

                // A tree row is joined with any link whose columnJoin points at one of its three
                // levels, so a link to a grandchild also brings in its parent and root.
                generator
                        .leftJoin()
                        .table("d")
                        .on()
                        .raw("(");

                for (int i = 0; i < hierarchies.size(); i++) {
                    if (i > 0) {
                        generator.or();
                    }

                    generator.col("d", columnJoin)
                            .eq()
                            .colId(hierarchies.get(i));
                }

                generator
                        .raw(")");

                // Filtering on the link column drops rows without a matching link, and the null
                // parent check makes the first level always a root item.
                generator
                        .where()
                        .col("d", columnClause)
                        .eq()
                        .numeric(workItemId)
                        .and()
                        .col(hierarchies.get(0), "aoParent")
                        .isNull();

                // With done items excluded, a row stays when at least one of its levels is not
                // completed; a level missing from the left join compares as null and does not
                // satisfy the OR.
                if (!includeDone) {
                    generator
                            .and()
                            .raw("(");

                    for (int i = 0; i < hierarchies.size(); i++) {
                        if (i > 0) {
                            generator.or();
                        }

                        generator
                                .col(hierarchies.get(i), "status")
                                .neq()
                                .numeric(WorkItemStatus.COMPLETED);
                    }
                    generator
                            .raw(")");
                }
            }

            @Override
            public List<RestDependencyWorkItem> handleResult(ResultSet result) throws Exception {
                List<RestDependencyWorkItem> retVal = Lists.newArrayList();
                // mapping between ids and their respective entities within the hierarchy; this is different from the one in the tree, since a workitem might have
                // appeared multiple times within it
                Map<String, RestDependencyWorkItem> idMap = Maps.newHashMap();

                // Every row describes one root-to-leaf path. parentId carries the id of the
                // previous non-null level, so each item is attached under the entity currently
                // mapped to its parent.
                while (result.next()) {
                    String parentId = null;
                    int index = 1;
                    for (int i = 0; i < hierarchies.size(); i++) {
                        String id = getString(result, index++);
                        String title = getString(result, index++);
                        Integer type = getInteger(result, index++);
                        Integer itemStatus = getInteger(result, index++);
                        Boolean isRealDependency = getBoolean(result, index++);
                        Integer childCount = getInteger(result, index++);
                        Integer openChildCount = getInteger(result, index++);

                        // A null id means the left join found no item at this level; it is skipped
                        // and parentId is left unchanged.
                        if (id != null) {
                            //check if workitem should be created with implicit status as COMPLETED
                            Integer status = itemStatus;
                            // An item whose children are all completed is shown as completed. For
                            // example childCount 3 and openChildCount 0 gives COMPLETED, while
                            // openChildCount 1 keeps the stored status; an item without children
                            // keeps it too, since its counts are null.
                            if (childCount != null && childCount > 0 && (openChildCount == null || openChildCount == 0)) {
                                status = WorkItemStatus.COMPLETED;
                            }

                            RestDependencyWorkItem item = new RestDependencyWorkItem(id, title, type, childCount, isRealDependency, status);

                            // The same item comes back on many rows; only its first occurrence is
                            // added, unless a later row marks it as the real link target and the
                            // stored entity is not. In that case a new entity is added next to the
                            // earlier one, which stays in the tree, and later children attach to
                            // the new one.
                            if (!idMap.containsKey(id) || (item.getRealDependency() && !idMap.get(id).getRealDependency())) {
                                if (parentId == null) {
                                    retVal.add(item);
                                } else {
                                    idMap.get(parentId).addChild(item);
                                }

                                idMap.put(id, item);
                            }

                            // Set even when the item was not added, so deeper levels attach to the
                            // entity already stored for this id.
                            parentId = id;
                        }
                    }
                }

                // Removes branches that lead to no real dependency.
                cleanupDependencies(retVal);

                return retVal;
            }
        });
    }

    /**
     * Joins one tree level to its parent level by the aoParent reference.
     */
    private static void addHierarchyJoin(AOQueryGenerator generator, String hierarchy, String parentHierarchy) {
        generator
                .leftJoin()
                .table(hierarchy)
                .on()
                .col(hierarchy, "aoParent")
                .eq()
                .colId(parentHierarchy);
    }

    /**
     * Derives the child-count alias from a level alias, e.g. "w2" becomes "w2Counter".
     */
    private static String getHierarchyCounterAlias(String hierarchy) {
        return hierarchy + "Counter";
    }

    /**
     * The CASE yields true only for the level whose id equals the link column, marking which item
     * in the row is the actual link target.
     */
    private static void addHierarchySelect(AOQueryGenerator generator, String hierarchy, String columnJoin) {
        String hierarchyCounter = getHierarchyCounterAlias(hierarchy);
        generator
                .colId(hierarchy)
                .col(hierarchy, "title")
                .col(hierarchy, "type")
                .col(hierarchy, "status")
                .raw(", (CASE WHEN ")
                .col("d", columnJoin)
                .eq()
                .colId(hierarchy)
                .raw("THEN")
                .bool(true)
                .raw("ELSE")
                .bool(false)
                .raw("END)")
                .raw(",")
                .appendTableAlias(hierarchyCounter)
                .raw(".")
                .quoted(CHILDCOUNT)
                .raw(",")
                .appendTableAlias(hierarchyCounter)
                .raw(".")
                .quoted(OPENCHILDCOUNT)
                .setLastCol(true);
    }

    /**
     * Joins a subquery that groups all work items by parent, so each level receives its number of
     * children and of non-completed children. For example children with statuses completed, open
     * and open give CHILDCOUNT 3 and OPENCHILDCOUNT 2; an item without children gets nulls.
     */
    private static void addChildCountJoin(AOQueryGenerator generator, String hierarchy) {
        String hierarchyCounter = getHierarchyCounterAlias(hierarchy);
        generator
                .leftJoin()
                .raw("(")
                .select()
                .col(hierarchyCounter, "aoParent")
                .raw(", COUNT(*) AS")
                .quoted(CHILDCOUNT)
                .raw(", SUM(")
                .raw("CASE WHEN")
                .col(hierarchyCounter, "status")
                .neq()
                .numeric(WorkItemStatus.COMPLETED)
                .raw("THEN 1 ELSE 0 END")
                .raw(") AS")
                .quoted(OPENCHILDCOUNT)
                .from(hierarchyCounter)
                .groupBy()
                .col(hierarchyCounter, "aoParent")
                .raw(") ")
                .quoted(hierarchyCounter)
                .on()
                .col(hierarchyCounter, "aoParent")
                .eq()
                .colId(hierarchy);
    }
}
