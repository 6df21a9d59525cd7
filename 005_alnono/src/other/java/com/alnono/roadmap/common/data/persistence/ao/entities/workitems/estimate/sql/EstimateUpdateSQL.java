/*
 * Writes estimate rows for a work item and keeps the estimate levels consistent. setEstimate finds
 * the row for one work item, target type, target id and pair of replanning and original flags. It
 * then updates that row, deletes it or inserts a new one, depending on whether the row exists and
 * whether the new value counts as empty; when no row existed, cascade then removes estimates at
 * conflicting levels. The clear methods delete rows by work item, target or flag.
 * copyCurrentToOriginalEstimates snapshots the non-replanning rows as original rows and keeps the
 * work item's hasOriginalEstimates flag in step, and clearOriginalEstimates resets that flag.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql;

import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IVoidQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EstimateUpdateSQL extends BaseAOPersistenceSQL {

    /**
     * A null value is always empty; zero counts as empty only outside replanning. So 0.0 with
     * replanning false removes or skips the row, while 0.0 with replanning true is stored.
     */
    private static boolean isEstimateNullsy(IEstimate estimate, boolean replanning) {
        return estimate.getEstimate() == null || (!replanning && estimate.getEstimate() == 0d);
    }

    /**
     * fk is the target id. The writes are issued from inside the lookup's handleResult, so the
     * existence check has already run when any write is chosen.
     */
    public static void setEstimate(final String workItemId, final String estimateType, final String fk, final boolean replanning, final boolean original, final IEstimate estimate) throws Exception {
        sql(new IVoidQuery() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The where clause ends with and() so that the target id condition appended below
                // completes it.
                generator.withTable(AOEstimate.class, "estimate")
                        .select()
                        .col("estimate", "ID_OTHER", false)
                        .from("estimate")
                        .where()
                        .col("estimate", "aoworkitem").eq().numeric(workItemId)
                        .and()
                        .col("estimate", "targetType").eq().str(estimateType)
                        .and()
                        .col("estimate", "replanning").eq().bool(replanning)
                        .and()
                        .col("estimate", "original").eq().bool(original)
                        .and();

                // A null fk is matched with IS NULL because an SQL equality against NULL never
                // matches any row.
                if (fk != null) {
                    generator.col("estimate", "targetId").eq().numeric(fk);
                } else {
                    generator.col("estimate", "targetId").isNull();
                }
            }

            @Override
            public void handleResult(ResultSet set) throws Exception {
                // Only the first matching row is acted on, and its row id is read from column 1.
                if (set.next()) {
                    final String id = set.getString(1);
                    // With an existing row and a non-empty value, only the row's estimate column
                    // is overwritten and no cascade runs.
                    if (!isEstimateNullsy(estimate, replanning)) {
                        EstimateUpdateSQL.sql(new IUpdate() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                // The update and the delete address the row by the id read in the
                                // lookup rather than by repeating the lookup conditions.
                                generator.withTable(AOEstimate.class, "estimate")
                                        .update()
                                        .tableNoAlias("estimate").set()
                                        .colNoAlias("estimate", "estimate").eq().numeric(estimate.getEstimate())
                                        .where()
                                        .colIdNoAlias("estimate").eq().numeric(id);
                            }
                        });
                    } else {
                        // With an existing row and an empty value, the row is deleted, again
                        // without a cascade.
                        EstimateUpdateSQL.sql(new IUpdate() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                generator.withTable(AOEstimate.class, "estimate")
                                         .deleteFrom().tableNoAlias("estimate")
                                         .where().colIdNoAlias("estimate").eq().numeric(id);
                            }
                        });
                    }
                } else {
                    // With no existing row, a non-empty value is inserted, and cascade runs in
                    // both branches.
                    if (!isEstimateNullsy(estimate, replanning)) {
                        EstimateUpdateSQL.sql(new IUpdate() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                generator.withTable(AOEstimate.class, "estimate")
                                         .insert().tableNoAlias("estimate").raw("(")
                                         .colNoAlias("estimate", "aoworkitem")
                                         .colNoAlias("estimate", "estimate")
                                         .colNoAlias("estimate", "targetType")
                                         .colNoAlias("estimate", "replanning")
                                         .colNoAlias("estimate", "original");

                                // The targetId column is listed only for a non-null fk, and its
                                // value is appended under the same condition below; the two checks
                                // must stay in step or the column and value counts differ.
                                if (fk != null) {
                                    generator = generator.colNoAlias("estimate", "targetId");
                                }

                                // Values follow the column order: work item id, estimate, target
                                // type, replanning, original, then fk when present. For fk 12 the
                                // list ends with original followed by 12.
                                generator = generator.raw(")").raw("VALUES").raw("(")
                                                            .numeric(workItemId)
                                                     .raw(", ").numeric(estimate.getEstimate())
                                                     .raw(", ").str(estimateType)
                                                     .raw(", ").bool(replanning)
                                                     .raw(", ").bool(original);

                                if (fk != null) {
                                    generator = generator.raw(",").numeric(fk);
                                }

                                generator.raw(")");
                            }
                        });
                        // Inserting a level, for example a total, removes the now conflicting
                        // stage and skill rows of the same scope.
                        cascade(workItemId, estimateType, fk, replanning, original);
                    } else {
                        // cascade runs here too, so setting an empty value where no row existed
                        // still clears the conflicting levels.
                        cascade(workItemId, estimateType, fk, replanning, original);
                    }
                }
            }
        });
    }

    /**
     * Deletes rows of the same work item and flag pair that conflict with the level just set. A
     * total removes every non-total row; a stage removes the total and the skill rows whose skill
     * belongs to that stage; a skill removes the total and the stage row for that skill's stage.
     * Any other type deletes nothing.
     */
    private static void cascade(final String workItemId, final String estimateType, final String fk, final boolean replanning, final boolean original) throws Exception {
        if ("total".equals(estimateType)) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // Only the targetType test defines this branch's deletion; the work item and
                    // both flags limit it to the scope just written.
                    generator.withTable(AOEstimate.class, "t")
                             .deleteFrom().tableNoAlias("t")
                             .where().colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                                     .and().colNoAlias("t", "replanning").eq().bool(replanning)
                                     .and().colNoAlias("t", "original").eq().bool(original)
                                     .and().colNoAlias("t", "targetType").neq().str("total");
                }
            });
        } else if ("stage".equals(estimateType)) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // The subquery lists the ids of skills whose aostage is fk. For stage 2 with
                    // skills 5 and 6, skill estimates targeting 5 or 6 are deleted along with the
                    // total, while estimates for other stages' skills remain.
                    generator.withTable(AOEstimate.class, "t")
                             .withTable(AOSkill.class, "skill")
                             .deleteFrom().tableNoAlias("t")
                             .where().colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                                     .and().colNoAlias("t", "replanning").eq().bool(replanning)
                                     .and().colNoAlias("t", "original").eq().bool(original)
                                     .and()
                                     .raw("(")
                                        .raw("(").colNoAlias("t", "targetType").eq().str("total").raw(")")
                                            .or()
                                        .raw("(").colNoAlias("t", "targetType").eq().str("skill")
                                                 .and().colNoAlias("t", "targetId")
                                                 .raw("IN (").select().col("skill", "ID_OTHER", false)
                                                             .from("skill").where().col("skill", "aostage").eq().numeric(fk)
                                                 .raw(")")
                                        .raw(")")
                                     .raw(")");
                }
            });
        } else if ("skill".equals(estimateType)) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // The subquery yields the aostage of skill fk. For skill 5 in stage 2, the
                    // total and the stage estimate targeting 2 are removed, and other stage and
                    // skill estimates remain.
                    generator.withTable(AOEstimate.class, "t")
                             .withTable(AOSkill.class, "skill")
                             .deleteFrom().tableNoAlias("t")
                             .where().colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                                     .and().colNoAlias("t", "replanning").eq().bool(replanning)
                                     .and().colNoAlias("t", "original").eq().bool(original)
                                     .and()
                                     .raw("(")
                                        .raw("(").colNoAlias("t", "targetType").eq().str("total").raw(")")
                                            .or()
                                        .raw("(").colNoAlias("t", "targetType").eq().str("stage")
                                                 .and().colNoAlias("t", "targetId")
                                                 .raw("IN (").select().col("skill", "aostage")
                                                             .from("skill").where().col("skill", "ID_OTHER", false)
                                                                           .eq().numeric(fk)
                                                 .raw(")")
                                        .raw(")")
                                     .raw(")");
                }
            });
        }
    }

    /**
     * Removes every estimate of the work item regardless of flags; the hasOriginalEstimates flag
     * is left as it is.
     */
    public static void clearEstimates(final String workItemId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                         .deleteFrom().tableNoAlias("e").where().colNoAlias("e", "aoworkitem").eq().numeric(workItemId);
            }
        });
    }

    /**
     * Matches on the target alone, so it removes estimates for that target across all work items
     * and flag combinations.
     */
    public static void clearEstimatesForTarget(final String targetType, final String targetId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                         .deleteFrom()
                         .tableNoAlias("e")
                         .where()
                         .colNoAlias("e", "targetType").eq().str(targetType)
                         .and()
                         .colNoAlias("e", "targetId").eq().numeric(targetId);
            }
        });
    }

    /**
     * Removes the work item's rows whose replanning flag is true, whatever their original flag.
     */
    public static void clearReplanningEstimates(final String workItemId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                         .deleteFrom()
                         .tableNoAlias("e")
                         .where()
                         .colNoAlias("e", "aoworkitem").eq().numeric(workItemId)
                         .and()
                         .colNoAlias("e", "replanning").eq().bool(true);
            }
        });
    }

    /**
     * Deletes the work item's original rows first and then resets its hasOriginalEstimates flag,
     * so the flag reads false once the rows are gone.
     */
    public static void clearOriginalEstimates(final String workItemId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                         .deleteFrom()
                         .tableNoAlias("e")
                         .where()
                         .colNoAlias("e", "aoworkitem").eq().numeric(workItemId)
                         .and()
                         .colNoAlias("e", "original").eq().bool(true);
            }
        });
        setHasOriginalEstimates(workItemId, false);
    }

    /**
     * Reads the flag stored on the work item rather than counting rows; a missing work item row
     * yields false.
     */
    public static boolean hasOriginalEstimates(final String workItemId) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItem.class, "w")
                         .select().col("w", "hasOriginalEstimates")
                         .from("w")
                         .where().colId("w").eq().numeric(workItemId);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return getBoolean(result, 1);
                } else return false;
            }
        });
    }

    /**
     * Writes the flag column on the work item row identified by workItemId.
     */
    private static void setHasOriginalEstimates(final String workItemId, final boolean has) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItem.class, "w")
                        .update().tableNoAlias("w").set().colNoAlias("w", "hasOriginalEstimates").eq().bool(has)
                        .where().colIdNoAlias("w").eq().numeric(workItemId);
            }
        });
    }

    /**
     * With overwrite, existing original rows are cleared and the copy always runs. Without it, the
     * copy runs only when the work item has no original rows, so 3 existing original rows mean
     * nothing changes.
     */
    public static void copyCurrentToOriginalEstimates(final String workItemId, boolean overwrite) throws SQLException {

        boolean copy = true;
        if (overwrite) {
            clearOriginalEstimates(workItemId);
        } else {
            copy = sql(new IQuery<Boolean>() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOEstimate.class, "e")
                             .select().raw("COUNT(*)").from("e")
                             .where().col("e", "aoWorkItem").eq().numeric(workItemId)
                                     .and().col("e", "original").eq().bool(true);
                }

                @Override
                public Boolean handleResult(ResultSet result) throws Exception {
                    if (result.next()) {
                        // A count of 0 allows the copy, and an empty result also allows it.
                        return getInt(result, 1) == 0;
                    } else return true;
                }
            });
        }


        if (copy) {
            // INSERT ... SELECT copies each non-replanning row of the work item, keeping work
            // item, currency, estimate, target id and target type, and writes replanning false and
            // original true. Because no original rows exist for the work item at this point, the
            // source rows are only the current ones.
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOEstimate.class, "e")
                             .insert().tableNoAlias("e").raw("(")
                                .colNoAlias("e", "aoWorkItem")
                                .colNoAlias("e", "currency")
                                .colNoAlias("e", "estimate")
                                .colNoAlias("e", "targetId")
                                .colNoAlias("e", "targetType")
                                .colNoAlias("e", "replanning")
                                .colNoAlias("e", "original")
                             .raw(")(")
                                .select()
                                .colNoAlias("e", "aoWorkItem")
                                .colNoAlias("e", "currency")
                                .colNoAlias("e", "estimate")
                                .colNoAlias("e", "targetId")
                                .colNoAlias("e", "targetType")
                                    .raw(",").bool(false)
                                    .raw(",").bool(true)
                                .from().tableNoAlias("e")
                                .where().colNoAlias("e", "aoWorkItem").eq().numeric(workItemId)
                                        .and().colNoAlias("e", "replanning").eq().bool(false)
                             .raw(")");
                }
            });

            // The flag is set after the insert even when the select matched no rows.
            setHasOriginalEstimates(workItemId, true);
        }


    }
}
