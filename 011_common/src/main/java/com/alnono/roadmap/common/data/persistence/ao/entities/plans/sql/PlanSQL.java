/*
 * Reads and updates plan rows in the AOPlan table through anonymous IQuery and IUpdate callbacks
 * passed to sql. getAllPlans and getPlan share one select list from setupPlanQuery and one
 * mapping, readPlanFromResult, which reads the columns by fixed index. Each plan it maps also
 * triggers a lookup through PortfolioPlanPersistence, used to copy the template type from the
 * plan's configuration. A null planVersion is treated as 0 both when read and when incremented.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PlanSQL extends BaseAOPersistenceSQL {

    /**
     * Used only to fetch each plan's configuration while a result row is mapped.
     */
    private final PortfolioPlanPersistence planPersistence;

    public PlanSQL(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence) {
        super(activeObjectsUtilities);
        this.planPersistence = planPersistence;
    }

    /**
     * Returns all plans ordered by id; each row costs one extra configuration lookup, so ten plans
     * mean ten further calls.
     */
    public List<IPlan> getAllPlans(final boolean includeReplanning) throws SQLException {
        return sql(new IQuery<List<IPlan>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                setupPlanQuery(generator);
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
     * Returns the plan with planId, or null when there is none, unlike the default that the
     * configuration lookup gives.
     */
    public IPlan getPlan(final String planId, final boolean includeReplanning) throws SQLException {
        return sql(new IQuery<IPlan>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                setupPlanQuery(generator).where().colId("p").eq().numeric(planId).orderBy().colId("p");
            }

            @Override
            public IPlan handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return readPlanFromResult(result, includeReplanning);
                }
                return null;
            }
        });
    }

    /**
     * Returns the row version and planVersion (0 when null), with planId given as both the id and
     * the plan id of the EntityInfo, or null when the plan does not exist. By JDBC rules, getLong
     * on a NULL version also gives 0.
     */
    public EntityInfo getEntityInfo(final String planId) throws SQLException {
        return sql(new IQuery<EntityInfo>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPlan.class, "p").select().col("p", "version").colCoalesce("p", "planVersion", "0")
                        .from("p").where().colId("p").eq().numeric(planId);
            }

            @Override
            public EntityInfo handleResult(ResultSet set) throws Exception {
                if (set.next()) {
                    return new EntityInfo.Impl(planId, set.getLong(1), planId, set.getLong(2));
                }
                return null;
            }
        });
    }

    /**
     * The new value is computed in the database from the stored one, so no prior read is needed; a
     * null planVersion becomes 1, and 4 becomes 5.
     */
    public void incrementPlanVersion(final String planId) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator query) throws Exception {
                query.withTable(AOPlan.class, "p").update().tableNoAlias("p").set().colNoAlias("p", "planVersion")
                        .eq().raw("(coalesce(").colNoAlias("p", "planVersion").raw(",0) + 1)").where().colIdNoAlias("p")
                        .eq().numeric(planId);
            }
        });
    }

    /**
     * Selects ten columns in a fixed order that readPlanFromResult relies on: id, title, details,
     * version, planVersion, aodate, aoReplanningDate, replanningVersion, inReplanning and
     * inStreamMode. The raw COALESCE pieces make a null inReplanning or inStreamMode read as
     * false. It returns the generator so getPlan can append its where clause.
     */
    private AOQueryGenerator setupPlanQuery(AOQueryGenerator generator) throws SQLException {
        generator.withTable(AOPlan.class, "p").select().colId("p").col("p", "title").col("p", "details")
                .col("p", "version").colCoalesce("p", "planVersion", "0").col("p", "aodate")
                .col("p", "aoReplanningDate").col("p", "replanningVersion").raw(", COALESCE(").col("p", "inReplanning")
                .raw(", ").bool(false).raw(")").raw(", COALESCE(").col("p", "inStreamMode").raw(", ").bool(false)
                .raw(")").from("p");
        return generator;
    }

    /**
     * Columns 7 to 9 are selected in every case but copied only when includeReplanning is true;
     * otherwise those fields keep whatever RestPlan starts with.
     */
    private RestPlan readPlanFromResult(ResultSet result, boolean includeReplanning) throws SQLException {
        RestPlan plan = new RestPlan(getString(result, 1), getString(result, 2), getString(result, 3));
        plan.setVersion(getLong(result, 4));
        plan.setPlanVersion(getLong(result, 5));
        plan.setDate(getLong(result, 6));
        if (includeReplanning) {
            plan.setReplanningDate(getLong(result, 7));
            plan.setReplanningVersion(getLong(result, 8));
            plan.setInReplanning(getBoolean(result, 9));
        }
        // inStreamMode is copied whatever includeReplanning is.
        plan.setInStreamMode(getBoolean(result, 10));

        // The returned configuration is used without a null check.
        IPlanConfiguration config = planPersistence.getPlanConfiguration(plan.getId());
        plan.setTemplateType(config.getTemplateType());
        return plan;
    }

    /**
     * Writes the release-mode flag into the inStreamMode column, which readPlanFromResult reads
     * back through setInStreamMode.
     */
    public void setReleaseMode(final String planId, final boolean inReleaseMode) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPlan.class, "p").update().tableNoAlias("p").set().colNoAlias("p", "inStreamMode")
                        .eq().bool(inReleaseMode).where().colIdNoAlias("p").eq().numeric(planId);
            }
        });
    }

    /**
     * Returns only plan ids, without an order and without configuration lookups, so it costs less
     * than getAllPlans.
     */
    public List<String> listAllAvailablePlanIds() throws SQLException {
        return sql(new IQuery<List<String>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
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
