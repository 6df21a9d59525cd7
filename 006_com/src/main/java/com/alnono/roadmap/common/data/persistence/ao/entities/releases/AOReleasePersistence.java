/*
 * Persists releases that belong to release streams. A release's fields, including its link to the
 * stored stream, are copied onto the entity by a static transform, which AOStreamPersistence also
 * uses to create a stream's Later release. Deleting a release first clears the replanning data
 * that points at it. The plan export query reaches releases through their stream's plan and orders
 * them by stream order and then by release order.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.ReleaseSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemReplanningSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IReleasePersistence;

import java.sql.SQLException;
import java.util.List;

/**
 * An implementation of a {@link IReleasePersistence persistence interface} using AO.
 */
public class AOReleasePersistence extends AOSortableEntityPersistence<IRelease, AORelease> implements IReleasePersistence {

    public AOReleasePersistence(AOPersistenceUtils utils) {
        super(utils, IRelease.class, AORelease.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IReleasePersistence.class;
    }

    @Override
    protected void transform(final IRelease source, AORelease target) throws Exception {
        transformRelease(source, target);
    }

    /**
     * Static so that callers without an instance of this class, such as the stream persistence's
     * onAfterCreate, can copy release fields the same way.
     */
    public static void transformRelease(final IRelease source, AORelease target) throws Exception {
        TransformerUtils.transformDescribable(source, target); // generic transform
        TransformerUtils.transformSortable(source, target);

        // Absent optional dates become null on the entity.
        target.setFixedStartDate(source.getFixedStartDate().orNull());
        target.setFixedEndDate(source.getFixedEndDate().orNull());
        target.setDeltaStartDate(source.getDeltaStartDate().orNull());
        target.setPrimaryVersion(source.getPrimaryVersion());

        if (source.getStream() != null) {
            // The stream is looked up again by id through the persistence layer, so the entity
            // holds the stored stream rather than the source object. A null source stream clears
            // the link.
            target.setStream(Context.getPersistenceLayer().streams().get(source.getStream().getId()));
        } else {
            target.setStream(null);
        }

        target.setIsLaterRelease(source.getIsLaterRelease());
    }

    @Override
    public EntityInfo getEntityInfo(String releaseId) throws SQLException {
        // The entity info for a release also names its parent stream, through the aoStream column.
        return EntityInfoSQL.getEntityInfo(releaseId, AORelease.class, new EntityInfoSQL.ParentRelationship(AOStream.class, "aoStream"));
    }

    @Override
    public List<IRelease> listCustom(String streamId, boolean includeLater) throws SQLException {
        return ReleaseSQL.getReleases(streamId, includeLater);
    }

    @Override
    public IRelease getLaterReleaseCustom(String planId) throws SQLException {
        return ReleaseSQL.getLaterRelease(planId);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            // The replanning relations that target this release are deleted, and the replanning
            // streams are cascaded, before the release row is removed. A failure here stops the
            // delete.
            WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "release");
            WorkItemReplanningSQL.cascadeReplanningStreamOnReleaseDeletion(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for release '" + id + "'", ex);
        }

        return super.delete(id, inCascade);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // h1 joins each release to its stream, and the where clause on h1.aoplan keeps only
        // releases whose stream belongs to the plan. A release with no stream gets a null h1 row,
        // which fails that test, so it is left out.
        generator.withTable(AORelease.class, "t")
                .withTable(AOStream.class, "h1")
                .withTable(AOStream.class, "h2")
                .select().raw("t.*")
                .from("t")
                .leftJoin().table("h1").on().col("t", "aoStream").eq().colId("h1")
                .where().col("h1", "aoplan").eq().numeric(planId);

        if(inOrder) {
            // The sub-select reads the sortOrder of each release's stream through the separate
            // alias h2. Releases are therefore grouped by stream order first and by their own
            // sortOrder second. For example, if stream A has order 0 and stream B has order 1,
            // every release of A comes before any release of B.
            generator.orderBy().raw("(").select().col("h2", "sortOrder").from("h2").where().colId("h2").eq().col("t", "aoStream").raw("),").col("t","sortOrder");
        }
    }
}
