package com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Hand-written queries on the AOPlan table that map rows to RestPlan objects.
 */
public class PlanSQL extends BaseAOPersistenceSQL {

    /**
     * Gets all the plans currently known to the application (data). Might lead to a lot of entities to be loaded.
     * 
     * @param includeReplanning
     *            should the replanning information included?
     * @return the list of all known plans
     * @throws SQLException
     *             on sql error
     */
    public static List<IPlan> getAllPlans(final boolean includeReplanning) throws SQLException {
        return sql(new IQuery<List<IPlan>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                setupPlanQuery(generator);
                // Ordered by id so repeated calls return plans in the same order.
                generator.orderBy().colId("p");
            }

            @Override
            public List<IPlan> handleResult(ResultSet result) throws Exception {
                List<IPlan> retVal = Lists.newArrayList();
                while (result.next()) {
                    retVal.add(readPlanFromResult(result, includeReplanning));
                }
                return retVal;
            }

        });
    }

    /**
     * Gets a single plan from the db.
     * 
     * @param planId
     *            the id of the plan
     * @param includeReplanning
     *            should the replanning data be loaded as well?
     * @return the one result found or null if not existing
     * @throws SQLException
     *             on sql errors
     */
    public static IPlan getPlan(final String planId, final boolean includeReplanning) throws SQLException {
        return sql(new IQuery<IPlan>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                setupPlanQuery(generator).where().colId("p").eq().numeric(planId).orderBy().colId("p");
            }

            @Override
            public IPlan handleResult(ResultSet result) throws Exception {
                // Only the first row is read; no row means null.
                if (result.next()) {
                    return readPlanFromResult(result, includeReplanning);
                }
                return null;
            }

        });
    }

    /**
     * Gets only the plan version of a plan.
     *
     * @param planId
     *            the plan id to get the plan version for
     * @return the plan version or null if not available
     * @throws java.sql.SQLException
     *             on error
     */
    public static Long getPlanVersion(final String planId) throws SQLException {
        return sql(new IQuery<Long>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Coalesce maps a null plan version to 0, so null is returned only when no plan
                // has this id.
                generator.withTable(AOPlan.class, "p").select().colCoalesce("p", "planVersion", "0").from("p")
                        .where().colId("p").eq().numeric(planId);
            }

            @Override
            public Long handleResult(ResultSet set) throws Exception {
                if (set.next()) {
                    return set.getLong(1);
                }

                return null;
            }
        });
    }

    /**
     * Increases the plan version value by 1 within a single update statement.
     *
     * @param planId
     *            the id of the plan to increase the version on
     * @throws java.sql.SQLException
     *             on database errors
     */
    public static void incrementPlanVersion(final String planId) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator query) throws Exception {
                // The new value is computed in the database from the stored one, so no separate
                // read is needed; a null version counts as 0, so the first increment stores 1.
                query.withTable(AOPlan.class, "p").update().tableNoAlias("p").set()
                        .colNoAlias("p", "planVersion").eq().raw("(coalesce(").colNoAlias("p", "planVersion")
                        .raw(",0) + 1)").where().colIdNoAlias("p").eq().numeric(planId);
            }
        });
    }

    /**
     * The coalesce statements for the nullable boolean fields inReplanning and inStreamMode map null values in the
     * db to false.
     *
     * @param generator
     *            the generator to setup the query on
     * @return the generator
     * @throws java.sql.SQLException
     *             on sql errors
     */
    private static AOQueryGenerator setupPlanQuery(AOQueryGenerator generator) throws SQLException {
        // The select order is a contract with readPlanFromResult: 1 id, 2 title, 3 details, 4
        // version, 5 planVersion, 6 aodate, 7 aoReplanningDate, 8 replanningVersion, 9
        // inReplanning, 10 inStreamMode. Adding or moving a column means renumbering the reads
        // there.
        generator.withTable(AOPlan.class, "p").select().colId("p").col("p", "title").col("p", "details")
                .col("p", "version").colCoalesce("p", "planVersion", "0").col("p", "aodate")
                .col("p", "aoReplanningDate").col("p", "replanningVersion").raw(", COALESCE(")
                .col("p", "inReplanning").raw(", ").bool(false).raw(")").raw(", COALESCE(")
                .col("p", "inStreamMode").raw(", ").bool(false).raw(")").from("p");
        return generator;
    }

    private static RestPlan readPlanFromResult(ResultSet result, boolean includeReplanning) throws SQLException {
        RestPlan plan = new RestPlan(getString(result, 1), getString(result, 2), getString(result, 3));
        plan.setVersion(getLong(result, 4));
        plan.setPlanVersion(getLong(result, 5));
        plan.setDate(getLong(result, 6));
        // Columns 7 to 9 are always selected but only copied when replanning data is requested;
        // otherwise those fields are left unset.
        if (includeReplanning) {
            plan.setReplanningDate(getLong(result, 7));
            plan.setReplanningVersion(getLong(result, 8));
            plan.setInReplanning(getBoolean(result, 9));
        }
        // Stream mode is read regardless of includeReplanning; the coalesce makes a null value
        // come back as false.
        plan.setInStreamMode(getBoolean(result, 10));

        // One persistence lookup per plan row, so getAllPlans performs one lookup for every plan
        // it returns.
        IPlanConfiguration config = Context.getPersistenceLayer().plans().getPlanConfiguration(plan.getId());
        plan.setTemplateType(config.getTemplateType());

        return plan;
    }

    public static void setReleaseMode(final String planId, final boolean inReleaseMode) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // inReleaseMode is written to the inStreamMode column.
                generator.withTable(AOPlan.class, "p").update().tableNoAlias("p").set().colNoAlias("p", "inStreamMode")
                        .eq().bool(inReleaseMode).where().colIdNoAlias("p").eq().numeric(planId);
            }
        });
    }

    public static List<String> listAllAvailablePlanIds() throws SQLException {
        return sql(new IQuery<List<String>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // No ordering is applied; ids come back in database order.
                generator.withTable(AOPlan.class, "p").select().colId("p").from("p");
            }

            @Override
            public List<String> handleResult(ResultSet result) throws Exception {
                List<String> ids = Lists.newArrayList();
                while (result.next()) {
                    ids.add(getString(result, 1));
                }
                return ids;
            }
        });
    }

}
