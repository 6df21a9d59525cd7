/*
 * Writes and deletes estimate rows, and keeps each work item's hasOriginalEstimates flag in step
 * with the original estimates. setEstimate is the main path: it looks up the row for a work item,
 * target type, target and mode, then, from inside that lookup's result handler, updates, deletes
 * or inserts it. When no row matched, it also runs cascade, which removes the estimates at other
 * levels (total, stage, skill) that the new one overlaps. Each statement is an IQuery, IVoidQuery
 * or IUpdate passed to the inherited sql method. The clear methods delete by work item, target or
 * flag, and copyCurrentToOriginalEstimates duplicates the non-replanning rows as original rows and
 * then sets the flag.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IVoidQuery;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class EstimateUpdateSQL extends BaseAOPersistenceSQL {

    public EstimateUpdateSQL(ActiveObjectsUtilities utilities) {
        super(utilities);
    }

    /**
     * A null value always counts as "no estimate". 0.0 counts as one too, except in replanning.
     * For example, 0.0 with replanning false returns true, so setEstimate deletes the existing row
     * or skips the insert; 0.0 with replanning true returns false and is stored as a real zero.
     */
    private static boolean isEstimateNullsy(IEstimate estimate, boolean replanning) {
        // we do our best to avoid 0.0s estimates in all cases besides those in
        // replanning.
        return estimate.getEstimate() == null || (!replanning && estimate.getEstimate() == 0.0);
    }

    /**
     * fk is the target id, and null selects rows whose targetId is NULL. estimate must be
     * non-null, because getEstimate is called on it.
     */
    public void setEstimate(final String workItemId, final String estimateType, final String fk, DataMode dataMode, final IEstimate estimate) throws Exception {
        final boolean replanning = DataMode.Replanning.equals(dataMode);
        final boolean original  = DataMode.Original.equals(dataMode);

        sql(new IVoidQuery() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The trailing and() leaves the WHERE clause open for the target condition below.
                // A null fk needs IS NULL, because "= NULL" matches no row in SQL.
                generator.withTable(AOEstimate.class, "estimate").select().col("estimate", "ID_OTHER", false).from("estimate").where().col("estimate", "aoworkitem").eq().numeric(workItemId).and()
                        .col("estimate", "targetType").eq().str(estimateType).and().col("estimate", "replanning").eq().bool(replanning).and().col("estimate", "original").eq().bool(original)
                        .and();

                if (fk != null) {
                    generator.col("estimate", "targetId").eq().numeric(fk);
                } else {
                    generator.col("estimate", "targetId").isNull();

                }
            }

            @Override
            public void handleResult(ResultSet set) throws Exception {
                // Only the first matching row is looked at; any further rows with the same key are
                // left as they are.
                if (set.next()) {
                    final String id = set.getString(1);
                    // The write is issued from inside this handler, so it runs while the lookup is
                    // still being handled. Updating or deleting an existing row does not call
                    // cascade; only the no-row branches below do.
                    if (!isEstimateNullsy(estimate, replanning)) {
                        // found some existing estimate (by type) and have to
                        // execute update instead of insert.
                        EstimateUpdateSQL.this.sql(new IUpdate() {

                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                generator.withTable(AOEstimate.class, "estimate")
                                        .update()
                                        .tableNoAlias("estimate")
                                        .set()
                                        .colNoAlias("estimate", "estimate")
                                        .eq()
                                        .numeric(estimate.getEstimate())
                                        .where()
                                        .colIdNoAlias("estimate")
                                                .eq()
                                        .numeric(id);
                            }
                        });
                    } else {
                        // found some existing estimate that should now be
                        // deleted (because we got a null estimate)
                        EstimateUpdateSQL.this.sql(new IUpdate() {

                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                generator.withTable(AOEstimate.class, "estimate")
                                        .deleteFrom()
                                        .tableNoAlias("estimate")
                                        .where()
                                        .colIdNoAlias("estimate")
                                                .eq()
                                        .numeric(id);
                            }
                        });
                    }
                } else if (!isEstimateNullsy(estimate, replanning)) {
                    // no estimate yet for this wi+targetType+targetId
                    // combination, so insert.
                    EstimateUpdateSQL.this.sql(new IUpdate() {

                        @Override
                        public void sql(AOQueryGenerator generator) throws Exception {
                            generator.withTable(AOEstimate.class, "estimate")
                                    .insert()
                                    .tableNoAlias("estimate")
                                    .raw("(")
                                    .colNoAlias("estimate", "aoworkitem")
                                    .colNoAlias("estimate", "estimate")
                                    .colNoAlias("estimate", "targetType")
                                    .colNoAlias("estimate", "replanning")
                                    .colNoAlias("estimate", "original");

                            // targetId is left out of both the column list and the VALUES list
                            // when fk is null. The two lists must keep the same order: aoworkitem,
                            // estimate, targetType, replanning, original, then targetId.
                            if (fk != null) {
                                generator = generator.colNoAlias("estimate", "targetId");
                            }

                            generator = generator.raw(")").raw("VALUES").raw("(").numeric(workItemId)
                                    .raw(", ").numeric(estimate.getEstimate()).raw(", ").str(estimateType).raw(", ").bool(replanning).raw(", ").bool(original);
                            if (fk != null) {
                                generator = generator.raw(",").numeric(fk);
                            }
                            generator.raw(")");
                        }
                    });

                    // Replacing a missing estimate with a real one removes the levels it overlaps,
                    // for example the stage and skill rows when a total is inserted.
                    cascade(workItemId, estimateType, fk, replanning, original);

                } else {
                    // Cascade still runs when no row existed and the new value counts as no
                    // estimate. For example, setting a null total on a work item without a total
                    // row still deletes its stage and skill estimates for that mode.
                    cascade(workItemId, estimateType, fk, replanning, original);
                }
            }
        });

    }

    /**
     * Every delete here is limited to the same work item and the same replanning/original pair.
     * For "total", it deletes every non-total row. For "stage", it deletes the total and the skill
     * rows whose skill belongs to stage fk. For "skill", it deletes the total and the stage row of
     * the skill's parent stage. Any other type deletes nothing.
     */
    private void cascade(final String workItemId, final String estimateType, final String fk, final boolean replanning, final boolean original) throws Exception {
        if ("total".equals(estimateType)) {
            // delete all sub estimates of this work item
            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOEstimate.class, "t")
                            .deleteFrom()
                            .tableNoAlias("t")
                            .where()
                                .colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                            .and()
                                .colNoAlias("t", "replanning").eq().bool(replanning)
                            .and()
                                .colNoAlias("t", "original").eq().bool(original)
                            .and()
                                .colNoAlias("t", "targetType").neq().str("total");

                }
            });
        } else if ("stage".equals(estimateType)) {
            // remove the total estimate and the estimates of skills in this stage.
            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // The outer parentheses keep the OR inside the work-item and mode conditions.
                    // Without them, AND would bind first and the skill alternative would match
                    // rows of every work item and mode.
                    generator.withTable(AOEstimate.class, "t")
                            .withTable(AOSkill.class, "skill")
                            .deleteFrom()
                            .tableNoAlias("t")
                            .where()
                                .colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                            .and()
                                .colNoAlias("t", "replanning").eq().bool(replanning)
                            .and()
                                .colNoAlias("t", "original").eq().bool(original)
                            .and()
                                .raw("(")
                                    .raw("(").colNoAlias("t", "targetType").eq().str("total").raw(")")
                                .or()
                                    .raw("(").colNoAlias("t", "targetType").eq().str("skill")
                                    .and()
                                        .colNoAlias("t", "targetId").raw("IN (").select().col("skill", "ID_OTHER", false).from("skill").where().col("skill", "aostage").eq().numeric(fk).raw(")")
                                    .raw(")")
                                .raw(")");

                }
            });
        } else if ("skill".equals(estimateType)) {
            // remove the total estimate and the estimate of the skill's parent stage
            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOEstimate.class, "t")
                            .withTable(AOSkill.class, "skill")
                            .deleteFrom()
                            .tableNoAlias("t")
                            .where()
                                .colNoAlias("t", "aoworkitem").eq().numeric(workItemId)
                            .and()
                                .colNoAlias("t", "replanning").eq().bool(replanning)
                            .and()
                                .colNoAlias("t", "original").eq().bool(original)
                            .and()
                                .raw("(")
                                    .raw("(").colNoAlias("t", "targetType").eq().str("total").raw(")")
                                .or()
                                    .raw("(").colNoAlias("t", "targetType").eq().str("stage")
                                    .and()
                                        .colNoAlias("t", "targetId").raw("IN (").select().col("skill", "aostage").from("skill").where().col("skill", "ID_OTHER", false).eq().numeric(fk).raw(")")
                                    .raw(")")
                                .raw(")");

                }
            });
        }
    }

    /**
     * Deletes the work item's rows in every mode. Unlike clearOriginalEstimates, it leaves the
     * hasOriginalEstimates flag untouched.
     */
    public void clearEstimates(final String workItemId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                        .deleteFrom()
                        .tableNoAlias("e")
                        .where()
                        .colNoAlias("e", "aoworkitem").eq().numeric(workItemId);
            }
        });
    }

    /**
     * Not limited to one work item or mode: every estimate pointing at this target type and id is
     * removed.
     */
    public void clearEstimatesForTarget(final String targetType, final String targetId) throws SQLException {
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
     * Deletes the replanning estimates of all given work items in one statement.
     */
    public void clearReplanningEstimatesBulk(final List<String> workItemIds) throws SQLException {
        // An empty list returns before any SQL is built, which would otherwise leave the IN list
        // without operands.
        if (workItemIds.isEmpty()) {
            return;
        }
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e")
                        .deleteFrom()
                        .tableNoAlias("e")
                        .where()
                            .inNumeric(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator operandGenerator) {
                                    operandGenerator.colNoAlias("e", "aoworkitem");
                                }
                            }, workItemIds)
                        .and()
                            .colNoAlias("e", "replanning").eq().bool(true);
            }
        });
    }

    /**
     * Matches on the replanning column only, whatever the original flag is.
     */
    public void clearReplanningEstimates(final String workItemId) throws SQLException {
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
     * The delete and the flag reset are two separate statements, run in that order.
     */
    public void clearOriginalEstimates(final String workItemId) throws SQLException {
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
        // Resets the flag even when the delete removed no rows.
        setHasOriginalEstimates(workItemId, false);
    }

    /**
     * Returns false when no work item row has this id.
     */
    public boolean hasOriginalEstimates(final String workItemId) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItem.class, "w")
                        .select()
                        .col("w", "hasOriginalEstimates")
                        .from("w")
                        .where()
                            .colId("w").eq().numeric(workItemId);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                if(result.next()) {
                    return getBoolean(result,1);
                }
                return false;
            }
        });
    }

    /**
     * Sets or clears the flag column on the work item row, keyed by its id.
     */
    private void setHasOriginalEstimates(final String workItemId, final boolean has) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItem.class, "w")
                        .update()
                        .tableNoAlias("w")
                        .set()
                            .colNoAlias("w", "hasOriginalEstimates")
                            .eq()
                            .bool(has)
                        .where()
                            .colIdNoAlias("w").eq().numeric(workItemId);
            }
        });
    }

    /**
     * Copies the current estimates to the original ones (see the two-argument form). If the work item then
     * has no original total estimate, the default estimate, if given, becomes its original total.
     */
    public void copyCurrentToOriginalEstimates(final String workItemId, Optional<Double> defaultEstimate, boolean overwrite)
            throws Exception {
        // Copying runs first, so the check below sees the copied rows; the default only fills a
        // missing original total. It is written through setEstimate in Original mode with no
        // target, so the zero handling and cascade of setEstimate apply to it.
        copyCurrentToOriginalEstimates(workItemId, overwrite);
        if (defaultEstimate.isPresent() && !hasOriginalTotalEstimate(workItemId)) {
            setEstimate(workItemId, IEstimate.TYPE_TOTAL, null, DataMode.Original, new RestEstimate(defaultEstimate.get()));
        }
    }

    /**
     * Checks only that an original total row exists, whatever its replanning flag; the value
     * itself is not read.
     */
    private boolean hasOriginalTotalEstimate(final String workItemId) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "e").select().colId("e").from("e")
                        .where().col("e", "aoWorkItem").eq().numeric(workItemId)
                        .and().col("e", "targetType").eq().str(IEstimate.TYPE_TOTAL)
                        .and().col("e", "original").eq().bool(true);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                return result.next();
            }
        });
    }

    /**
     * With overwrite, the existing original rows are cleared and a copy always follows. Without
     * it, the copy happens only if the work item has no original rows at all. For example, a COUNT
     * of 2 gives copy=false, so nothing is copied and the flag is left as it was.
     */
    public void copyCurrentToOriginalEstimates(final String workItemId, boolean overwrite) throws SQLException {
        boolean copy = true;
        if(overwrite) {
            clearOriginalEstimates(workItemId);
        } else {
            copy = sql(new IQuery<Boolean>() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOEstimate.class, "e")
                            .select()
                            .raw("COUNT(*)")
                            .from("e")
                            .where()
                                .col("e", "aoWorkItem").eq().numeric(workItemId)
                            .and()
                                .col("e", "original").eq().bool(true);
                }

                @Override
                public Boolean handleResult(ResultSet result) throws Exception {
                    if (result.next()) {
                        return getInt(result, 1) == 0;
                    }
                    // If COUNT returns no row, the method goes ahead with the copy.
                    return true;
                }
            });
        }
        if(copy) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    // INSERT ... SELECT copies every row of the work item with replanning false,
                    // including its currency, and writes it with replanning false and original
                    // true. The source filter does not check original, because this point is
                    // reached only after the original rows were cleared or counted as zero. The
                    // select list must match the column list in order.
                    generator.withTable(AOEstimate.class, "e")
                            .insert()
                            .tableNoAlias("e")
                            .raw("(")
                                .colNoAlias("e", "aoWorkItem")
                                .colNoAlias("e", "currency")
                                .colNoAlias("e", "estimate")
                                .colNoAlias("e", "targetId")
                                .colNoAlias("e", "targetType")
                                .colNoAlias("e", "replanning")
                                .colNoAlias("e", "original")
                            .raw(")(").select()
                                    .colNoAlias("e", "aoWorkItem")
                                    .colNoAlias("e", "currency")
                                    .colNoAlias("e", "estimate")
                                    .colNoAlias("e", "targetId")
                                    .colNoAlias("e", "targetType").
                             raw(",").bool(false)
                            .raw(",").bool(true)
                            .from().tableNoAlias("e").where().
                                    colNoAlias("e", "aoWorkItem").eq().numeric(workItemId).and().colNoAlias("e", "replanning").eq().bool(false)
                            .raw(")");
                }
            });

            // Set after any copy, even one that found no current rows to copy.
            setHasOriginalEstimates(workItemId, true);
        }
    }


}
