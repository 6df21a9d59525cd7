/*
 * Persists releases through Active Objects by copying IRelease domain objects into AORelease rows,
 * and adds SQL helpers for listing, the later-release lookup, entity info and plan-wide queries.
 * transformRelease is shared with the stream persistence, which calls it when building a stream's
 * "Later" release. A release's stream is resolved through PortfolioStreamPersistence, so that
 * stream must already be stored. Deletion first clears replanning data that points at the release,
 * then hands over to the superclass.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.ReleaseSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemReplanningSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsReleasePersistence extends
        AOSortableEntityPersistence<IRelease, AORelease> implements
        PortfolioReleasePersistence {

    private final WorkItemRelationSQL workItemRelationSQL;
    private final ReleaseSQL releaseSQL;
    private final WorkItemReplanningSQL workItemReplanningSQL;
    private final EntityInfoSQL entityInfoSQL;
    private final PortfolioStreamPersistence streamPersistence;

    /**
     * Each SQL helper is built from the same utils instance, so all of them work on the same
     * Active Objects access.
     */
    @Autowired
    public PortfolioActiveObjectsReleasePersistence(ActiveObjectsUtilities utils,
                                                    PortfolioWorkItemPersistence workItemPersistence,
                                                    PortfolioTeamPersistence teamPersistence,
                                                    PortfolioStreamPersistence streamPersistence) {
        super(utils, IRelease.class, AORelease.class);
        this.streamPersistence = streamPersistence;
        workItemRelationSQL = new WorkItemRelationSQL(utils);
        releaseSQL = new ReleaseSQL(utils);
        workItemReplanningSQL = new WorkItemReplanningSQL(utils);
        entityInfoSQL = new EntityInfoSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioReleasePersistence.class;
    }

    @Override
    protected void transform(IRelease source, AORelease target) throws Exception {
        transformRelease(source, target);
    }

    /**
     * The describable and sortable fields are copied by shared helpers first, then the
     * release-specific fields.
     */
    @Override
    public void transformRelease(IRelease source, AORelease target)
            throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);
        // Absent Optional dates are stored as null columns rather than as a default value.
        target.setFixedStartDate(source.getFixedStartDate().orNull());
        target.setFixedEndDate(source.getFixedEndDate().orNull());
        target.setDeltaStartDate(source.getDeltaStartDate().orNull());
        target.setPrimaryVersion(source.getPrimaryVersion());
        // A null stream clears the link. Otherwise the stored stream is loaded by id, so the row
        // is tied to the persisted entity and not to whatever object the source carried.
        if (source.getStream() != null) {
            target.setStream(streamPersistence.get(source.getStream().getId()));
        } else {
            target.setStream(null);
        }
        target.setIsLaterRelease(source.getIsLaterRelease());
    }

    @Override
    public EntityInfo getEntityInfo(String releaseId) throws SQLException {
        // The parent relationship names AOStream through the "aoStream" column, so the entity info
        // covers the release's stream as well.
        return entityInfoSQL.getEntityInfo(releaseId, AORelease.class,
                new EntityInfoSQL.ParentRelationship(AOStream.class, "aoStream"));
    }

    @Override
    public List<IRelease> listCustom(String streamId, boolean includeLater) throws SQLException {
        return releaseSQL.getReleases(streamId, includeLater);
    }

    @Override
    public IRelease getLaterReleaseCustom(String planId) throws SQLException {
        return releaseSQL.getLaterRelease(planId);
    }

    /**
     * Replanning relations that target this release, and replanning streams that depend on it, are
     * handled before super.delete while the release row still exists. An SQLException is wrapped
     * in a PersistenceException, and the release is then not deleted.
     */
    @Override
    public boolean delete(String id, boolean cascadeOnRelations)
            throws PersistenceException {
        try {
            workItemRelationSQL.deleteReplanningRelationsForTarget(id, "release");
            workItemReplanningSQL.cascadeReplanningStreamOnReleaseDeletion(id);
        } catch (SQLException ex) {
            throw new PersistenceException(
                    "Failed to cascade delete replannings for release '" + id + "'", ex);
        }

        return super.delete(id, cascadeOnRelations);
    }

    /**
     * Builds SELECT t.* FROM releases t LEFT JOIN streams h1 ON t.aoStream = h1.id WHERE h1.aoplan
     * = planId. Because the WHERE tests h1, releases with no stream drop out despite the left
     * join.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sortedByRank) throws SQLException {
        generator.withTable(AORelease.class, "t")
                .withTable(AOStream.class, "h1")
                .withTable(AOStream.class, "h2")
                .select().raw("t.*").from("t")
                .leftJoin().table("h1").on().col("t", "aoStream").eq().colId("h1")
                .where().col("h1", "aoplan").eq().numeric(planId);

        // When sorted, the order is the owning stream's sortOrder, taken from a subquery on alias
        // h2, and then the release's own sortOrder. For example, a release with order 0 in a
        // stream with order 2 comes after a release with order 5 in a stream with order 1.
        if (sortedByRank) {
            generator.orderBy()
                    .raw("(").select().col("h2", "sortOrder").from("h2")
                    .where().colId("h2").eq().col("t", "aoStream").raw("),")
                    .col("t", "sortOrder");
        }
    }
}
