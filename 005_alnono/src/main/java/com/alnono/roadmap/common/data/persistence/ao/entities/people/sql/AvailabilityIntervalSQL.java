/*
 * Reads availability intervals straight from the database for the REST layer. listForResource maps
 * each row of one resource into a RestAvailability, and getPlanInfo follows an interval through
 * its resource and person to the plan it belongs to. Both build SQL with AOQueryGenerator inside
 * an IQuery and read the ResultSet by column position, so the selected columns and the reads must
 * stay in the same order.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AvailabilityIntervalSQL extends BaseAOPersistenceSQL {

    public AvailabilityIntervalSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns an empty list when the resource has no intervals; rows come back ordered by
     * sortOrder.
     */
    public List<RestAvailability> listForResource(final String resourceId) throws SQLException {
        return sql(new IQuery<List<RestAvailability>>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(AOAvailability.class, "i")
                        .select()
                        .colId("i").col("i", "title").col("i", "description").col("i", "availability")
                        .col("i", "version").col("i", "startDate").col("i", "endDate").col("i", "sortOrder")
                        .from("i")
                        .where().col("i", "aoResource").eq().numeric(resourceId)
                        .orderBy().col("i", "sortOrder");
            }

            @Override
            public List<RestAvailability> handleResult(ResultSet rs) throws Exception {
                List<RestAvailability> retVal = Lists.newArrayList();
                int pos;
                while (rs.next()) {
                    // pos restarts at 1 for every row; positions 1 to 4 (id, title, description,
                    // availability) feed the constructor and 5 to 8 the setters.
                    pos = 1;
                    RestAvailability interval = new RestAvailability(getString(rs, pos++), getString(rs, pos++), getString(rs, pos++), getDouble(rs, pos++));
                    interval.setVersion(getLong(rs, pos++));
                    interval.setStartDate(getLong(rs, pos++));
                    interval.setEndDate(getLong(rs, pos++));
                    // No increment here, since nothing follows sortOrder.
                    interval.setSortOrder(getLong(rs, pos));

                    retVal.add(interval);
                }

                return retVal;
            }
        });
    }

    /**
     * Returns null when no interval has the id. Because all joins are left joins, an interval
     * whose resource, person or plan link is missing still yields a row, with the plan id and
     * version columns NULL.
     */
    public PlanInfo getPlanInfo(final String intervalId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                // The join chain runs availability to resource to person to plan, so an interval
                // reaches a plan only through its resource's person.
                qry.withTable(AOAvailability.class, "i")
                        .withTable(AOResource.class, "r")
                        .withTable(AOPerson.class, "p")
                        .withTable(AOPlan.class, "l")
                        .select()
                        .colId("l").col("l", "planversion")
                        .from("i")
                        .leftJoin().table("r").on().col("i", "aoResource").eq().colId("r")
                        .leftJoin().table("p").on().col("r", "aoPerson").eq().colId("p")
                        .leftJoin().table("l").on().col("p", "aoPlan").eq().colId("l")
                        .where().colId("i").eq().numeric(intervalId);
            }

            @Override
            public PlanInfo handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    int pos = 1;
                    // Column 1 is the plan id, column 2 the plan version.
                    return new PlanInfo(getString(rs, pos++), getLong(rs, pos));
                }

                return null;
            }
        });
    }
}
