/*
 * Reads AOResource rows: the plan a resource belongs to, the resources of one team, and the
 * resource ids that stand for given persons inside a plan. Each method passes an anonymous IQuery
 * to the inherited sql call. Its sql method builds the statement with AOQueryGenerator, and its
 * handleResult maps the rows to PlanInfo, RestResource objects or id strings, which sql returns.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestResource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ResourceSQL extends BaseAOPersistenceSQL {

    public ResourceSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Walks from resource to team to plan: the plan id is the team's aoplan column and the version
     * comes from the plan row. Returns null only when no resource has the given id; because of the
     * left joins, a resource without a team, or a team without a plan row, still gives a row with
     * SQL NULL in the missing columns.
     */
    public PlanInfo getPlanInfo(final String resourceId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOResource.class, "r").withTable(AOTeam.class, "t").withTable(AOPlan.class, "p")
                        .select().col("t", "aoplan").col("p", "planversion")
                        .from("r")
                        .leftJoin().table("t").on().col("t", "ID_OTHER", false).eq().col("r", "aoteam")
                        .leftJoin().table("p").on().col("p", "ID_OTHER", false).eq().col("t", "aoplan")
                        .where().colId("r").eq().numeric(resourceId);
            }

            @Override
            public PlanInfo handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return new PlanInfo(getString(result, 1), getLong(result, 2));
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Returns the team's resources sorted by sortOrder, each with id, version, person id,
     * availability and sort order; indexes 1 to 5 follow the select list.
     */
    public List<IResource> listForTeam(final String teamId) throws SQLException {
        return sql(new IQuery<List<IResource>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOResource.class, "r")
                        .select().col("r", "ID_OTHER", false).col("r", "version").col("r", "aoperson").col("r", "availability").col("r", "sortOrder")
                        .from("r")
                        .where()
                        .col("r", "aoteam").eq().numeric(teamId)
                        .orderBy().col("r", "sortOrder");
            }

            @Override
            public List<IResource> handleResult(ResultSet result) throws Exception {
                List<IResource> resources = Lists.newArrayList();
                while (result.next()) {
                    String resourceId = getString(result, 1);
                    Long version = getLong(result, 2);
                    String personId = getString(result, 3);
                    Double availability = getDouble(result, 4);
                    Long sortOrder = getLong(result, 5);
                    RestResource resource = new RestResource(resourceId, personId);
                    resource.setVersion(version);
                    resource.setAvailability(availability);
                    resource.setSortOrder(sortOrder);

                    resources.add(resource);
                }
                return resources;
            }
        });
    }

    /**
     * Joins resource, team and person in the WHERE clause, so only resources that have both a team
     * and a person count. It keeps those whose team lies in the given plan and whose person id is
     * in ids. A person with two resources in the plan gives two ids and a person with none gives
     * nothing, so the result need not match ids in length or order.
     */
    public List<String> getResourceIdsForPersonIds(final String planId, final List<String> ids) throws SQLException {
        return sql(new IQuery<List<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOResource.class, "r")
                        .withTable(AOTeam.class, "t")
                        .withTable(AOPerson.class, "p")
                        .select().colId("r")
                        .from("r", "t", "p")
                        .where()
                        .col("r", "aoteam").eq().colId("t")
                        .and().col("r", "aoperson").eq().colId("p")
                        .and().col("t", "aoplan").eq().numeric(planId)
                        .and().inNumeric(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator generator) {
                                // The IN list is compared with the person's id column rather than
                                // r.aoperson; the join condition above makes the two equal.
                                generator.colId("p");
                            }
                        }, ids);
            }

            @Override
            public List<String> handleResult(ResultSet result) throws Exception {
                List<String> retVal = Lists.newArrayList();
                while (result.next()) {
                    retVal.add(getString(result, 1));
                }
                return retVal;
            }
        });
    }

}
