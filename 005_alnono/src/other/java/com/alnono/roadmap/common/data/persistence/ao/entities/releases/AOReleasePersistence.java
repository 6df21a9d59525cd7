/*
 * Release persistence built on AOSortableEntityPersistence. transform copies an IRelease into an
 * AORelease, and the plan-info and custom list lookups delegate to ReleaseSQL. delete first clears
 * replanning data that points at the release, then runs the base delete. selectAllForPlan builds
 * the query for all releases of a plan, optionally sorted first by their stream's order and then
 * by their own.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.ReleaseSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemReplanningSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

public class AOReleasePersistence extends AOSortableEntityPersistence<IRelease, AORelease> implements IReleasePersistence {

    public AOReleasePersistence(AOPersistenceUtils utils) {
        super(utils, IRelease.class, AORelease.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IReleasePersistence.class;
    }

    @Override
    protected void transform(IRelease source, AORelease target) throws Exception {
        transformRelease(source, target);
    }

    /**
     * Static so that AOStreamPersistence can reuse the same mapping when it creates a stream's
     * Later release. Absent optional dates are stored as null. The stream is looked up by id
     * through the persistence layer's streams(), and a null source stream clears the target's
     * stream.
     */
    public static void transformRelease(IRelease source, AORelease target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        target.setFixedStartDate(source.getFixedStartDate().orNull());
        target.setFixedEndDate(source.getFixedEndDate().orNull());
        target.setDeltaStartDate(source.getDeltaStartDate().orNull());

        target.setPrimaryVersion(source.getPrimaryVersion());
        if (source.getStream() != null) {
            target.setStream(Context.getPersistenceLayer().streams().get(source.getStream().getId()));
        } else {
            target.setStream(null);
        }
        target.setIsLaterRelease(source.getIsLaterRelease());
    }

    @Override
    public PlanInfo getPlanInfoInternal(String releaseId) throws SQLException {
        return ReleaseSQL.getPlanInfo(releaseId);
    }

    @Override
    public List<IRelease> listCustom(String streamId, boolean includeLater) throws SQLException {
        return ReleaseSQL.getReleases(streamId, includeLater);
    }

    @Override
    public IRelease getLaterReleaseCustom(String planId) throws SQLException {
        return ReleaseSQL.getLaterRelease(planId);
    }

    /**
     * The replanning relations that target this release are removed, and the replanning streams
     * are cascaded, before the base delete. If either SQL step fails, the SQLException is wrapped
     * in a PersistenceException and super.delete is not reached.
     */
    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "release");
            WorkItemReplanningSQL.cascadeReplanningStreamOnReleaseDeletion(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for release '" + id + "'", ex);
        }
        return super.delete(id, inCascade);
    }

    /**
     * The plan is reached through the release's stream: h1 is the joined stream, and the WHERE on
     * h1.aoplan drops releases with no stream, because a missing join row has a null aoplan.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        generator.withTable(AORelease.class, "t")//
                .withTable(AOStream.class, "h1")//
                .withTable(AOStream.class, "h2")//
                .select().raw("t.*")//
                .from("t")//
                .leftJoin().table("h1").on().col("t", "aoStream").eq().colId("h1")//
                .where().col("h1", "aoplan").eq().numeric(planId);
        // A separate alias, h2, feeds a correlated subquery that fetches the release's stream
        // sortOrder. Rows are sorted by that value, then by the release's own sortOrder. For
        // example, stream B (order 0) lists its releases before those of stream A (order 1), and
        // A's releases come out in their order 1, 2.
        if (inOrder) {
            generator.orderBy().raw("(")//
                    .select().col("h2", "sortOrder")//
                    .from("h2").where().colId("h2").eq().col("t", "aoStream")//
                    .raw("),").col("t", "sortOrder");
        }
    }
}
