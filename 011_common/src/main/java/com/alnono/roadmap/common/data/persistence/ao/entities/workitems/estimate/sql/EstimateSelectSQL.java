/*
 * Reads the estimate rows of one work item for one data mode and turns each row into a
 * RestEstimate. Both queries turn the DataMode into two flags, replanning and original, and match
 * them against the columns of the same name. As a result, a mode other than Replanning or Original
 * selects the rows where both flags are false. Each query is an IQuery: its sql method builds the
 * statement through the generator and its handleResult maps the rows, in result order, into a new
 * list. getTotalEstimate reuses getEstimatesOfType with the type "total".
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import java.sql.ResultSet;
import java.util.List;

public class EstimateSelectSQL extends BaseAOPersistenceSQL {

    public EstimateSelectSQL(ActiveObjectsUtilities utils) {
        super(utils);
    }

    public List<IEstimate> getAllEstimates(final String id, DataMode dataMode) throws Exception {
        // At most one of the two flags is true. Any other mode, including null, since equals(null)
        // is false, leaves both false.
        final boolean replanning = DataMode.Replanning.equals(dataMode);
        final boolean original = DataMode.Original.equals(dataMode);
        return sql(new IQuery<List<IEstimate>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The ORDER BY CASE puts the "total" row first, then "stage" rows, then every
                // other target type. Rows inside one group come back in whatever order the
                // database picks.
                generator.withTable(AOEstimate.class, "estimate")
                        .select()
                        .col("estimate", "estimate")
                        .col("estimate", "targetId")
                        .col("estimate", "ID_OTHER", false)
                        .col("estimate", "targetType")
                        .from("estimate")
                        .where()
                        .col("estimate", "aoworkitem")
                        .eq()
                        .numeric(id)
                        .and()
                        .col("estimate", "replanning")
                        .eq()
                        .bool(replanning)
                        .and()
                        .col("estimate", "original")
                        .eq()
                        .bool(original)
                        .orderBy()
                        .raw("CASE WHEN ")
                        .col("estimate", "targetType")
                        .eq()
                        .str("total")
                        .raw("THEN 0")
                        .raw("WHEN ")
                        .col("estimate", "targetType")
                        .eq()
                        .str("stage")
                        .raw("THEN 1")
                        .raw("ELSE 2 END");
            }

            @Override
            public List<IEstimate> handleResult(ResultSet set) throws Exception {
                List<IEstimate> retVal = Lists.newArrayList();
                while (set.next()) {
                    // Column indexes follow the select list: 1 is the estimate value, 2 is
                    // targetId, 3 is ID_OTHER (stored as the estimate's id), 4 is targetType.
                    RestEstimate estimate = new RestEstimate(getDouble(set, 1));
                    estimate.setTargetId(getInt(set, 2));
                    estimate.setId(getString(set, 3));
                    estimate.setTargetType(getString(set, 4));
                    retVal.add(estimate);
                }
                return retVal;
            }

        });
    }

    public Optional<IEstimate> getTotalEstimate(String id, DataMode dataMode) throws Exception {
        List<IEstimate> total = getEstimatesOfType(id, "total", dataMode);
        // Only the first matching row is used. This query has no ORDER BY, so if several total
        // rows match, the database decides which one is returned. The list holds no nulls, so
        // fromNullable yields a present value here.
        if (total.size() > 0) {
            return Optional.fromNullable(total.get(0));
        }
        return Optional.absent();
    }

    public List<IEstimate> getEstimatesOfType(final String id, final String type, DataMode dataMode) throws Exception {
        final boolean replanning = DataMode.Replanning.equals(dataMode);
        final boolean original = DataMode.Original.equals(dataMode);
        return sql(new IQuery<List<IEstimate>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // targetType is a filter here and not a selected column, so the estimates built
                // below never get setTargetType called on them.
                generator.withTable(AOEstimate.class, "estimate")
                        .select()
                        .col("estimate", "estimate")
                        .col("estimate", "targetId")
                        .col("estimate", "ID_OTHER", false)
                        .from("estimate")
                        .where()
                        .col("estimate", "aoworkitem")
                        .eq()
                        .numeric(id)
                        .and()
                        .col("estimate", "targetType")
                        .eq()
                        .str(type)
                        .and()
                        .col("estimate", "replanning")
                        .eq()
                        .bool(replanning)
                        .and()
                        .col("estimate", "original")
                        .eq()
                        .bool(original);
            }

            @Override
            public List<IEstimate> handleResult(ResultSet set) throws Exception {
                List<IEstimate> retVal = Lists.newArrayList();
                while (set.next()) {
                    // Unlike getAllEstimates, this reads the ResultSet directly. Under JDBC, a SQL
                    // NULL comes back as 0 from getInt and 0.0 from getDouble, so a total row
                    // without a target yields targetId 0.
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
