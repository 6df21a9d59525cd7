/*
 * Builds and runs SQL over the release, stream and plan tables through the base class's sql(...)
 * helper. Each public query passes an anonymous IQuery whose sql(...) fills the query generator
 * and whose handleResult(...) turns the ResultSet into a result. addReleaseSelect and parseRelease
 * work as a pair: the first appends ten release columns in a fixed order and the second reads them
 * back by position, so the two must change together. getReleases and getLaterRelease both use that
 * pair, while getPlanInfo walks from a release through its stream to its plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ReleaseSQL extends BaseAOPersistenceSQL {

    public ReleaseSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns the plan id and plan version for a release by joining release to stream on the
     * release's aoStream column, then stream to plan on the stream's aoPlan column. Only the first
     * row is read, and an unknown release id yields null. Because the joins are left joins, a
     * release whose stream or plan link is missing still returns a row, with empty plan columns.
     */
    public PlanInfo getPlanInfo(final String releaseId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AORelease.class, "r")
                        .withTable(AOStream.class, "s")
                        .withTable(AOPlan.class, "p")
                        .select()
                        .colId("p")
                        .col("p", "planversion")
                        .from("r")
                        .leftJoin().table("s").on().colId("s").eq().col("r", "aoStream")
                        .leftJoin().table("p").on().colId("p").eq().col("s", "aoPlan")
                        .where().colId("r").eq().numeric(releaseId);
            }

            @Override
            public PlanInfo handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return new PlanInfo(getString(rs, 1), getLong(rs, 2));
                }

                return null;
            }
        });
    }


    /**
     * Lists a stream's releases ordered by sortOrder. With includeLater false, a release passes
     * only when islater is NULL or false, so releases flagged as later are dropped and rows with
     * no flag set still count as ordinary releases.
     */
    public List<IRelease> getReleases(final String streamId, final boolean includeLater) throws SQLException {
        return sql(new IQuery<List<IRelease>>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AORelease.class, "r").select();
                addReleaseSelect(qb, "r");
                qb.from("r").where().col("r", "aostream").eq().numeric(streamId);
                if (!includeLater) {
                    qb.and().raw("(").col("r", "islater").isNull().or().col("r", "islater").eq().bool(false).raw(")");
                }
                qb.orderBy().col("r", "sortOrder");
            }

            @Override
            public List<IRelease> handleResult(ResultSet rs) throws Exception {
                List<IRelease> releases = Lists.newArrayList();
                while (rs.next()) {
                    RestRelease release = parseRelease(rs, 0);
                    // Column 10 is the isLaterRelease flag from addReleaseSelect. parseRelease
                    // already copied it, but here NULL becomes false, so each release in the list
                    // carries a definite true or false.
                    Boolean isLater = getBoolean(rs, 10);
                    release.setIsLaterRelease(isLater != null && isLater);
                    releases.add(release);
                }

                return releases;
            }
        });
    }

    /**
     * Finds the stream's release whose islater flag is true. If several match, only the first
     * returned row is used; if none match, the result is null. The flag is then set to true on the
     * result.
     */
    public IRelease getLaterRelease(final String streamId) throws SQLException {
        return sql(new IQuery<IRelease>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AORelease.class, "r").select();
                addReleaseSelect(qb, "r");
                qb.from("r").where()
                        .col("r", "aoStream").eq().numeric(streamId).and()
                        .col("r", "islater").eq().bool(true);
            }

            @Override
            public IRelease handleResult(ResultSet rs) throws Exception {
                RestRelease release = null;
                if (rs.next()) {
                    release = parseRelease(rs, 0);
                    release.setIsLaterRelease(true);
                }

                return release;
            }
        });
    }

    /**
     * Appends id, version, title, primaryVersion, details, the three date columns, sortOrder and
     * isLaterRelease in that order. parseRelease reads these as positions 1 to 10 after its
     * offset, so adding or reordering a column here must be matched there.
     */
    public static void addReleaseSelect(AOQueryGenerator qb, String tableKey) {
        qb.colId(tableKey).col(tableKey, "version").col(tableKey, "title").col(tableKey, "primaryVersion").col(tableKey, "details").col(tableKey, "aOFixedStartDate").col(tableKey, "aODeltaStartDate").col(tableKey, "aOFixedEndDate").col(tableKey, "sortOrder").col(tableKey, "isLaterRelease");
    }

    /**
     * Reads the ten release columns that start after offset, which lets callers place other
     * columns first; with offset 3 the id is column 4 and isLaterRelease is column 13. The values
     * go to the RestRelease constructor in that constructor's own order, which puts the fixed end
     * date before the fixed start date.
     */
    public static RestRelease parseRelease(ResultSet rs, int offset) throws SQLException {
        String id = getString(rs, 1 + offset);
        Long version = getLong(rs, 2 + offset);
        String title = getString(rs, 3 + offset);
        String primaryVersion = getString(rs, 4 + offset);
        String description = getString(rs, 5 + offset);
        Long fixedStartDate = getLong(rs, 6 + offset);
        Long deltaStartDate = getLong(rs, 7 + offset);
        Long fixedEndDate = getLong(rs, 8 + offset);
        Long sortOrder = getLong(rs, 9 + offset);
        Boolean isLater = getBoolean(rs, 10 + offset);

        RestRelease release = new RestRelease(id, title, description, fixedEndDate, fixedStartDate, deltaStartDate, primaryVersion);
        release.setVersion(version);
        release.setSortOrder(sortOrder);
        release.setIsLaterRelease(isLater);

        return release;
    }
}
