/*
 * Reads person-bound intervals from any table that has title, description, version, start and end
 * dates, sort order and an aoPerson column, and turns them into REST objects. listForPerson takes
 * the table's entity class and the REST class to build, and getPlanInfo finds the plan of an
 * interval by joining through its person. Results are read by position, so the select order and
 * the reads must match.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.BaseRestPersonInterval;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PersonIntervalSQL extends BaseAOPersistenceSQL {

    public PersonIntervalSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * aoIntervalClass picks the table and restClazz the type built per row; rows are filtered by
     * person and ordered by sortOrder, and no rows give an empty list.
     */
    public <TPersonInterval, TRestPersonInterval extends BaseRestPersonInterval> List<TRestPersonInterval> listForPerson(
            final Class<TPersonInterval> aoIntervalClass, final Class<TRestPersonInterval> restClazz, final String personId) throws SQLException {
        return sql(new IQuery<List<TRestPersonInterval>>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(aoIntervalClass, "i")
                        .select()
                        .colId("i").col("i", "title").col("i", "description")
                        .col("i", "version").col("i", "startDate").col("i", "endDate").col("i", "sortOrder")
                        .from("i")
                        .where().col("i", "aoPerson").eq().numeric(personId)
                        .orderBy().col("i", "sortOrder");
            }

            @Override
            public List<TRestPersonInterval> handleResult(ResultSet rs) throws Exception {
                List<TRestPersonInterval> retVal = Lists.newArrayList();
                while (rs.next()) {
                    int pos = 1;
                    // Builds each result reflectively, so restClazz needs an accessible
                    // no-argument constructor; instantiation errors leave handleResult as
                    // exceptions.
                    TRestPersonInterval interval = restClazz.newInstance();
                    // Unlike availability rows there is no availability value: positions run id,
                    // title, description, version, start, end, sort order.
                    interval.setId(getString(rs, pos++));
                    interval.setTitle(getString(rs, pos++));
                    interval.setDescription(getString(rs, pos++));
                    interval.setVersion(getLong(rs, pos++));
                    interval.setStartDate(getLong(rs, pos++));
                    interval.setEndDate(getLong(rs, pos++));
                    interval.setSortOrder(getLong(rs, pos));

                    retVal.add(interval);
                }

                return retVal;
            }
        });
    }

    /**
     * Same lookup as for availability, but the interval links to its person directly, so two left
     * joins suffice; null when the id matches no row, and NULL plan columns when the person or
     * plan link is missing.
     */
    public PlanInfo getPlanInfo(final Class<?> aoIntervalClass, final String intervalId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(aoIntervalClass, "i")
                        .withTable(AOPerson.class, "p")
                        .withTable(AOPlan.class, "l")
                        .select()
                        .colId("l").col("l", "planversion")
                        .from("i")
                        .leftJoin().table("p").on().col("i", "aoPerson").eq().colId("p")
                        .leftJoin().table("l").on().col("p", "aoPlan").eq().colId("l")
                        .where().colId("i").eq().numeric(intervalId);
            }

            @Override
            public PlanInfo handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    int pos = 1;
                    // Column 1 is the plan id and column 2 its version; pos is not advanced after
                    // the last read.
                    return new PlanInfo(getString(rs, pos++), getLong(rs, pos));
                }

                return null;
            }
        });
    }
}
