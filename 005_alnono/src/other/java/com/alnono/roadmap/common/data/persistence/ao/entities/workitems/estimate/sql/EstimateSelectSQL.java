/*
 * Static read queries over the estimate table, always scoped to one work item and to one
 * combination of the replanning and original flags. getAllEstimates returns every target level for
 * that scope, getEstimatesOfType narrows to one targetType, and getTotalEstimate reuses it with
 * "total" to pick a single value. Each row becomes a RestEstimate carrying the estimate value,
 * target id and row id.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import java.sql.ResultSet;
import java.util.List;

public class EstimateSelectSQL extends BaseAOPersistenceSQL {


    /**
     * id is the work item id. Unlike getEstimatesOfType, this method also reads targetType, so
     * callers can tell the levels apart.
     */
    public static List<IEstimate> getAllEstimates(final String id, final boolean replanning, final boolean original) throws Exception {
        return sql(new IQuery<List<IEstimate>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The CASE ranks total as 0, stage as 1 and anything else as 2, so rows of types
                // skill, total, stage come back as total, stage, skill. Order within one rank is
                // left to the database.
                generator.withTable(AOEstimate.class, "estimate")
                        .select()
                        .col("estimate", "estimate")
                        .col("estimate", "targetId")
                        .col("estimate", "ID_OTHER", false)
                        .col("estimate", "targetType")
                        .from("estimate")
                        .where()
                        .col("estimate", "aoworkitem").eq().numeric(id)
                        .and()
                        .col("estimate", "replanning").eq().bool(replanning)
                        .and()
                        .col("estimate", "original").eq().bool(original)
                        .orderBy()
                        .raw("CASE WHEN ").col("estimate", "targetType").eq().str("total").raw("THEN 0")
                                          .raw("WHEN ").col("estimate", "targetType").eq().str("stage").raw("THEN 1")
                                          .raw("ELSE 2 END");
            }

            @Override
            public List<IEstimate> handleResult(ResultSet set) throws Exception {
                List<IEstimate> retVal = Lists.newArrayList();
                while (set.next()) {
                    // Reads go through the inherited helpers by column position: 1 estimate, 2
                    // targetId, 3 row id, 4 targetType.
                    RestEstimate estimate = new RestEstimate(EstimateSelectSQL.getDouble(set, 1));
                    estimate.setTargetId(EstimateSelectSQL.getInt(set, 2));
                    estimate.setId(EstimateSelectSQL.getString(set, 3));
                    estimate.setTargetType(EstimateSelectSQL.getString(set, 4));
                    retVal.add(estimate);
                }
                return retVal;
            }

        });
    }

    /**
     * Returns absent when no total row exists. If several rows match, the first one the database
     * returns wins, since the query has no ordering.
     */
    public static Optional<IEstimate> getTotalEstimate(final String id, final boolean replanning, boolean original) throws Exception {

        List<IEstimate> total = getEstimatesOfType(id, "total", replanning, original);

        if (total.size() > 0) {
            return Optional.fromNullable(total.get(0));
        }
        return Optional.absent();
    }

    /**
     * Returns an empty list when nothing matches; unlike getAllEstimates, the rows are unordered.
     */
    public static List<IEstimate> getEstimatesOfType(final String id, final String type, final boolean replanning, final boolean original) throws Exception {
        return sql(new IQuery<List<IEstimate>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOEstimate.class, "estimate")
                        .select()
                        .col("estimate", "estimate")
                        .col("estimate", "targetId")
                        .col("estimate", "ID_OTHER", false)
                        .from("estimate")
                        .where()
                        .col("estimate", "aoworkitem").eq().numeric(id)
                        .and()
                        .col("estimate", "targetType").eq().str(type)
                        .and()
                        .col("estimate", "replanning").eq().bool(replanning)
                        .and()
                        .col("estimate", "original").eq().bool(original);
            }

            @Override
            public List<IEstimate> handleResult(ResultSet set) throws Exception {
                List<IEstimate> retVal = Lists.newArrayList();
                while (set.next()) {
                    // This mapping uses plain JDBC getters, which return 0 for SQL NULL, so an
                    // estimate with no target id gets target id 0 here. targetType is not selected
                    // and is not set.
                    RestEstimate estimate = new RestEstimate(set.getDouble(1));
                    estimate.setTargetId(set.getInt(2));
                    estimate.setId(set.getString(3));
                    retVal.add(estimate);
                }
                return retVal;
            }

        });
    }

}
