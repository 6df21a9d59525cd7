/*
 * Stores releases through Active Objects by copying each release model onto an AORelease row and
 * resolving its stream by id through the stream persistence. Listing and lookup calls go straight
 * to ReleaseSQL, and entity info goes to EntityInfoSQL with the stream as parent. Deleting a
 * release first removes replanning relations and replannings that target it, then hands over to
 * the base class. selectAllForPlan adds to a shared query generator the rows of every release
 * whose stream belongs to a plan, optionally ordered by stream and then by release.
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

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsReleasePersistence extends AOSortableEntityPersistence<IRelease, AORelease> implements PortfolioReleasePersistence {

    /**
     * The SQL helpers are built from the same utilities in the constructor, while
     * streamPersistence is injected and only used to turn a release's stream into its stored row
     * during transform.
     */
    private final WorkItemRelationSQL workItemRelationSQL;
    private final ReleaseSQL releaseSQL;
    private final WorkItemReplanningSQL workItemReplanningSQL;
    private final EntityInfoSQL entityInfoSQL;
    private final PortfolioStreamPersistence streamPersistence;

    @Autowired
    public PortfolioActiveObjectsReleasePersistence(ActiveObjectsUtilities utils, PortfolioStreamPersistence streamPersistence) {
        super(utils, IRelease.class, AORelease.class);

        this.streamPersistence = streamPersistence;
        this.workItemRelationSQL = new WorkItemRelationSQL(utils);
        this.releaseSQL = new ReleaseSQL(utils);
        this.workItemReplanningSQL = new WorkItemReplanningSQL(utils);
        this.entityInfoSQL = new EntityInfoSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioReleasePersistence.class;
    }


    /**
     * The base class calls this hook, and the public transformRelease is also called by the stream
     * persistence when it writes the Later release of a new stream, so both paths share one
     * mapping.
     */
    @Override
    protected void transform(IRelease source, AORelease target) throws Exception {
        transformRelease(source, target);
    }

    @Override
    public void transformRelease(IRelease source, AORelease target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);
        // Empty optional dates are written as null columns.
        target.setFixedStartDate(source.getFixedStartDate().orElse(null));
        target.setFixedEndDate(source.getFixedEndDate().orElse(null));
        target.setDeltaStartDate(source.getDeltaStartDate().orElse(null));
        target.setPrimaryVersion(source.getPrimaryVersion());
        // The stream is fetched again by id instead of being taken from the source object, and a
        // release without a stream clears any stream stored before.
        if(source.getStream() != null) {
            target.setStream(streamPersistence.get(source.getStream().getId()));
        } else {
            target.setStream(null);
        }
        target.setIsLaterRelease(source.getIsLaterRelease());
    }

    @Override
    public EntityInfo getEntityInfo(String releaseId) throws SQLException {
        // The parent of a release is its stream, reached through the aoStream column.
        return entityInfoSQL.getEntityInfo(releaseId, AORelease.class, new EntityInfoSQL.ParentRelationship(AOStream.class, "aoStream"));
    }

    @Override
    public List<IRelease> listCustom(String streamId, boolean includeLater) throws SQLException {
        return releaseSQL.getReleases(streamId, includeLater);
    }

    @Override
    public ReleaseQueryResult listCustomWithLinksAndStreamInfo(Collection<String> releaseIds) throws SQLException {
        return releaseSQL.getReleasesWithDetails(releaseIds);
    }

    @Override
    public IRelease getLaterReleaseCustom(String planId) throws SQLException {
        return releaseSQL.getLaterRelease(planId);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        // The cleanup runs before the base delete, so a SQL failure here stops the release row
        // from being removed.
        try {
            // delete all replanning relations for release
            workItemRelationSQL.deleteReplanningRelationsForTarget(id, "release");

            // delete all replannings for items that are targeted at this release
            workItemReplanningSQL.cascadeReplanningStreamOnReleaseDeletion(id);

        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for release '" + id + "'", ex);
        }

        // This is only reached once both cleanup steps have succeeded.
        return super.delete(id, inCascade);
    }

    /**
     * The stream table is aliased twice: h1 is joined to filter by plan and h2 feeds the sort
     * subquery, with planId emitted as a numeric literal. Releases with no stream have a null
     * h1.aoplan and so fail the where test despite the left join.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // take all releases whose stream belongs to the plan
        generator
                // select all columns from releases
                .withTable(AORelease.class, "t")
                .withTable(AOStream.class, "h1").withTable(AOStream.class, "h2")
                .select().raw("t.*").from("t")
                .leftJoin().table("h1").on().col("t", "aoStream").eq().colId("h1")
                .where().col("h1", "aoplan").eq().numeric(planId);

        // The subquery fetches the sort order of each release's own stream. For example, releases
        // of a stream with sortOrder 1 come before those of a stream with sortOrder 2, whatever
        // their own sortOrder.
        if (inOrder) {
            // order by the stream's sort order, then by the release's sort order
            generator.orderBy()
                    .raw("(").select().col("h2", "sortOrder").from("h2").where().colId("h2").eq().col("t", "aoStream").raw("),")
                    .col("t", "sortOrder");
        }
    }
}
