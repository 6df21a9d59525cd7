package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides additional sql statements regarding work item estimates that are not directly supported by Active Objects (e.g. joins).
 */
public class WorkItemEstimateSQL extends BaseAOPersistenceSQL {

    public WorkItemEstimateSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns the total remaining estimates for the given work item ids. Uses the 'current' estimates, i.e. those that
     * are neither 'replanning' nor 'original'. The id "-1" collects the top-level epics of the plan without initiative.
     *
     * @param planId The plan the epics without initiative are taken from.
     * @param originalWorkItemIds The work item ids to retrieve data for.
     * @return A hash map of each work item id with its sum of estimates.
     * @throws SQLException Thrown if something went wrong during the query / data conversion.
     */
    public Map<String, Double> getTotalRemainingEstimates(final String planId, Set<String> originalWorkItemIds) throws SQLException {
        // Copies the set so that removing "-1" does not change the caller's set.
        final Set<String> workItemIds = Sets.newHashSet(originalWorkItemIds);
        boolean includeNoInititiave = false;
        if (workItemIds.contains("-1")) {
            workItemIds.remove("-1");
            includeNoInititiave = true;
        }

        // A final copy is needed because the anonymous query class cannot capture a variable that
        // is reassigned.
        final boolean noInitiative = includeNoInititiave;

        return sql(new IQuery<Map<String, Double>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Three levels: a root id in the result gathers estimates on itself, its children
                // and its grandchildren. Deeper items are not reached.
                final List<String> hierarchies = Lists.newArrayList();
                for (int i = 0; i < 3; i++) {
                    hierarchies.add("w" + i);
                    generator.withTable(AOWorkItem.class, hierarchies.get(i));
                }

                generator
                        .withTable(AOEstimate.class, "e")
                        .select()
                        .colId(hierarchies.get(0))
                        .col(hierarchies.get(0), "type")
                        .col(hierarchies.get(0), "aoParent")
                        .raw(", SUM(")
                        .col("e", "estimate")
                        .raw(")")
                        .from()
                        .table(hierarchies.get(0));

                // Each deeper level joins either the item of the level above itself or, unless that
                // item repeats the level before it, its children. So every item in reach appears in
                // exactly one row at the deepest level.
                for (int i = 1; i < hierarchies.size(); i++) {
                    generator
                            .leftJoin()
                            .table(hierarchies.get(i))
                            .on()
                            .raw("(")
                            .colId(hierarchies.get(i - 1))
                            .eq()
                            .col(hierarchies.get(i), "aoParent");
                    if (i > 1) {
                        generator.and().colId(hierarchies.get(i - 1)).raw(" <> ").colId(hierarchies.get(i - 2));
                    }
                    generator.raw(")").or().colId(hierarchies.get(i)).eq().colId(hierarchies.get(i - 1));
                }

                // An estimate is joined when it belongs to the deepest level of the row.
                generator
                        .leftJoin()
                        .table("e")
                        .on()
                        .raw("(");

                generator.col("e", "aoWorkItem")
                        .eq()
                        .colId(hierarchies.get(hierarchies.size() - 1));

                // These filters sit in the ON clause rather than the WHERE, so an item with no
                // current estimates still yields a row, with a null sum.
                generator
                        .raw(")")
                        .and()
                        .col("e", "replanning")
                        .eq()
                        .bool(false)
                        .and()
                        .col("e", "original")
                        .eq()
                        .bool(false)
                        .where()
                        .raw("(");

                // The IN list is emitted only for a non-empty set.
                if (workItemIds.size() > 0) {
                    generator.inNumeric(new AOQueryGenerator.InOperandCallback() {
                        @Override
                        public void generateOperand(AOQueryGenerator generator) {
                            generator.colId(hierarchies.get(0));
                        }
                    }, workItemIds);
                }

                if (noInitiative) {
                    // The OR is needed only when an IN list comes before it.
                    if (workItemIds.size() > 0) {
                        generator.or();
                    }

                    generator
                            .raw("(")
                            .col(hierarchies.get(0), "aoPlan")
                            .eq()
                            .numeric(planId)
                            .and()
                            .col(hierarchies.get(0), "type")
                            .eq()
                            .numeric(WorkItems.Types.EPIC)
                            .and()
                            .col(hierarchies.get(0), "aoParent")
                            .isNull()
                            .raw(")");
                }

                // Type and parent are grouped too because they are selected without aggregation.
                generator
                        .raw(")")
                        .groupBy()
                        .colId(hierarchies.get(0))
                        .col(hierarchies.get(0), "type")
                        .col(hierarchies.get(0), "aoParent");
            }

            @Override
            public Map<String, Double> handleResult(ResultSet result) throws Exception {
                Map<String, Double> retVal = Maps.newHashMap();
                // Column order follows the select: id, type, parent, estimate sum.
                while (result.next()) {
                    String id = getString(result, 1);
                    Integer type = getInteger(result, 2);
                    String parentId = getString(result, 3);
                    Double estimateSum = getDouble(result, 4);

                    // The sum is null when no current estimate was joined, so such ids map to
                    // null.
                    if (workItemIds.contains(id)) {
                        retVal.put(id, estimateSum);
                    }

                    // Every top-level epic row adds into "-1", including epics also requested by
                    // id. Null sums are skipped, so "-1" is absent if no epic had estimates. For
                    // example, epics summing 5.0 and 3.0 give 8.0.
                    if (estimateSum != null && noInitiative && WorkItems.Types.EPIC.equals(type) && parentId == null) {
                        if (!retVal.containsKey("-1")) {
                            retVal.put("-1", 0.0);
                        }

                        retVal.put("-1", retVal.get("-1") + estimateSum);
                    }
                }

                return retVal;
            }
        });
    }

    /**
     * Returns the total original estimates for the given work item ids. Per work item the estimates marked as 'original'
     * are used if it has any, the others otherwise; only sums that include 'original' estimates are returned.
     *
     * @param planId The plan the epics without initiative are taken from.
     * @param originalWorkItemIds The work item ids to retrieve data for.
     * @return A hash map of each work item id with its sum of estimates.
     * @throws SQLException Thrown if something went wrong during the query / data conversion.
     */
    public Map<String, Double> getTotalOriginalEstimates(final String planId, Set<String> originalWorkItemIds) throws SQLException {
        // Same copy and "-1" handling as in getTotalRemainingEstimates.
        final Set<String> workItemIds = Sets.newHashSet(originalWorkItemIds);
        boolean includeNoInititiave = false;
        if (workItemIds.contains("-1")) {
            workItemIds.remove("-1");
            includeNoInititiave = true;
        }

        final boolean noInitiative = includeNoInititiave;


        return sql(new IQuery<Map<String, Double>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                final List<String> hierarchies = Lists.newArrayList();
                for (int i = 0; i < 3; i++) {
                    hierarchies.add("w" + i);
                    generator.withTable(AOWorkItem.class, hierarchies.get(i));
                }

                generator
                        .withTable(AOEstimate.class, "e")
                        .select()
                        .colId(hierarchies.get(0))
                        .col(hierarchies.get(0), "type")
                        .col(hierarchies.get(0), "aoParent")
                        .raw(", SUM(")
                        .col("e", "estimate")
                        .raw("), ")
                        .colBooleanOrAggregation("e", "original")
                        .from()
                        .table(hierarchies.get(0));

                // As in getTotalRemainingEstimates, every item in reach appears in exactly one row
                // at the deepest level.
                for (int i = 1; i < hierarchies.size(); i++) {
                    generator
                            .leftJoin()
                            .table(hierarchies.get(i))
                            .on()
                            .raw("(")
                            .colId(hierarchies.get(i - 1))
                            .eq()
                            .col(hierarchies.get(i), "aoParent");
                    if (i > 1) {
                        generator.and().colId(hierarchies.get(i - 1)).raw(" <> ").colId(hierarchies.get(i - 2));
                    }
                    generator.raw(")").or().colId(hierarchies.get(i)).eq().colId(hierarchies.get(i - 1));
                }

                // Replanning estimates never count. Matching original against the item's
                // hasOriginalEstimates flag picks, per item, its original estimates if it has any
                // and its non-original ones otherwise. Only the deepest level of the row is matched.
                generator
                        .leftJoin()
                        .table("e")
                        .on()
                        .col("e", "replanning")
                        .eq()
                        .bool(false)
                        .and()
                        .raw("(");

                String deepest = hierarchies.get(hierarchies.size() - 1);
                generator
                        .raw("(")
                        .col("e", "aoWorkItem")
                        .eq()
                        .colId(deepest)
                        .and()
                        .col("e", "original")
                        .eq()
                        .col(deepest, "hasOriginalEstimates")
                        .raw(")");

                generator
                        .raw(")")
                        .where()
                        .raw("(");

                if (workItemIds.size() > 0) {
                    generator.inNumeric(new AOQueryGenerator.InOperandCallback() {
                        @Override
                        public void generateOperand(AOQueryGenerator generator) {
                            generator.colId(hierarchies.get(0));
                        }
                    }, workItemIds);
                }

                if (noInitiative) {
                    if (workItemIds.size() > 0) {
                        generator.or();
                    }

                    generator
                            .raw("(")
                            .col(hierarchies.get(0), "aoPlan")
                            .eq()
                            .numeric(planId)
                            .and()
                            .col(hierarchies.get(0), "type")
                            .eq()
                            .numeric(WorkItems.Types.EPIC)
                            .and()
                            .col(hierarchies.get(0), "aoParent")
                            .isNull()
                            .raw(")");
                }

                generator
                        .raw(")")
                        .groupBy()
                        .colId(hierarchies.get(0))
                        .col(hierarchies.get(0), "type")
                        .col(hierarchies.get(0), "aoParent");
            }

            @Override
            public Map<String, Double> handleResult(ResultSet result) throws Exception {
                Map<String, Double> retVal = Maps.newHashMap();
                List<Double> noInitiativeRelevantSums = Lists.newArrayList();
                boolean noInitiativeRelevantSumIsOriginal = false;

                // Same columns as the remaining-estimate query, plus the original flag in column
                // 5.
                while (result.next()) {
                    String id = getString(result, 1);
                    Integer type = getInteger(result, 2);
                    String parentId = getString(result, 3);
                    Double estimateSum = getDouble(result, 4);
                    Boolean original = getBoolean(result, 5);

                    // A null sum means no estimate was joined, and such rows add nothing.
                    if (estimateSum != null) {
                        // Only sums flagged original are returned per id. An item whose estimates
                        // are all non-original is left out.
                        if (Boolean.TRUE.equals(original) && workItemIds.contains(id)) {
                            retVal.put(id, estimateSum);
                        }

                        // Epic sums are collected first because whether "-1" is written depends on
                        // all epic rows.
                        if (noInitiative && WorkItems.Types.EPIC.equals(type) && parentId == null) {
                            noInitiativeRelevantSums.add(estimateSum);
                            noInitiativeRelevantSumIsOriginal |= Boolean.TRUE.equals(original);
                        }
                    }
                }

                // "-1" is written only if at least one epic sum is original, but then it adds
                // every epic sum. For example, 5.0 original and 3.0 not give 8.0; if neither is
                // original, "-1" is absent.
                if (noInitiativeRelevantSumIsOriginal) {
                    double sum = 0;
                    for (Double noInitiativeSum : noInitiativeRelevantSums) {
                        sum += noInitiativeSum;
                    }

                    retVal.put("-1", sum);
                }

                return retVal;
            }
        });
    }

    /**
     * Removes all estimates of the given workitem for the given stage.
     *
     * @param workItemId  The workitem to remove all estimates for.
     * @param replanning  If true, remove estimates for the 'replanning' stage, 'current' otherwise.
     * @param original If true, remove estimates marked as 'original', the others otherwise.
     */
    public void clearEstimatesForWorkItem(final String workItemId, final boolean replanning, boolean original) throws SQLException {
        // Both flags must match, so clearing all current estimates of an item takes two calls,
        // with original true and with original false.
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AOEstimate.class, "e")
                        .deleteFrom()
                        .tableNoAlias("e")
                        .where()
                        .colNoAlias("e", "replanning")
                        .eq()
                        .bool(replanning)
                        .and()
                        .colNoAlias("e", "original")
                        .eq()
                        .bool(original)
                        .and()
                        .colNoAlias("e", "aoWorkItem")
                        .eq()
                        .numeric(workItemId);

            }
        });
    }

    /**
     * Returns true if there are estimates for the workitem for the 'replanning' stage.
     *
     * @param id The corresponding workitem id.
     * @return True, if there are estimates for the 'replanning' stage.
     * @throws SQLException Thrown if there was an error during execution.
     */
    public boolean hasReplanningEstimates(String id) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator
                        .withTable(AOEstimate.class, "e")
                        .select()
                        .raw("COUNT(*)")
                        .from("e")
                        .where()
                        .col("e", "aoWorkItem")
                        .eq()
                        .numeric(id)
                        .and()
                        .col("e", "replanning")
                        .eq()
                        .bool(true);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                // COUNT(*) yields one row; the false branch covers an empty result.
                if (result.next()) {
                    return getInt(result, 1) > 0;
                }

                return false;
            }
        });
    }


    /**
     * The ids of the work items of the plan that have replanning estimates.
     */
    public Set<String> getItemsWithReplanningEstimates(final String planId) throws SQLException {
        return sql(new IQuery<Set<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e").withTable(AOWorkItem.class, "w")
                        .select().distinct().col("e", "aoWorkItem").from("e")
                        .leftJoin().table("w").on().colId("w").eq().col("e", "aoWorkItem")
                        .where().col("w", "aoPlan").eq().numeric(planId)
                        .and().col("e", "replanning").eq().bool(true);
            }

            @Override
            public Set<String> handleResult(ResultSet result) throws Exception {
                Set<String> retVal = Sets.newHashSet();
                while (result.next()) {
                    retVal.add(getString(result, 1));
                }
                return retVal;
            }
        });
    }
}
