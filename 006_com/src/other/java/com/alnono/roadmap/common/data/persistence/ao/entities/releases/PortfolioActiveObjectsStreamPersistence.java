/*
 * Stores release streams through Active Objects, copying the stream model onto an AOStream row and
 * resolving its plan through the plan persistence. Right after a stream is created, onAfterCreate
 * gives it a Later release, written through the release persistence's transform. Deleting a stream
 * removes replanning relations that target it, then its team assignments, then the row through the
 * base class. Restricted team ids are read and replaced through StreamToTeamSql, and listing calls
 * go to StreamSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.StreamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsStreamPersistence extends AOSortableEntityPersistence<IStream, AOStream> implements PortfolioStreamPersistence {

    private final static Log LOGGER = Log.with(PortfolioActiveObjectsStreamPersistence.class);
    private final WorkItemRelationSQL workItemRelationSQL;
    private final StreamSQL streamSQL;
    private final StreamToTeamSql streamToTeamSql;
    private final EntityInfoSQL entityInfoSQL;
    /**
     * The release persistence is looked up from this index each time a release is written, not
     * injected.
     */
    private final PersistenceIndex persistenceIndex;
    private final PortfolioPlanPersistence planPersistence;

    @Autowired
    public PortfolioActiveObjectsStreamPersistence(PersistenceIndex persistenceIndex, ActiveObjectsUtilities utils, PortfolioPlanPersistence planPersistence) {
        super(utils, IStream.class, AOStream.class);
        this.persistenceIndex = persistenceIndex;
        this.planPersistence = planPersistence;
        this.workItemRelationSQL = new WorkItemRelationSQL(utils);
        this.streamSQL = new StreamSQL(persistenceIndex, utils);
        this.entityInfoSQL = new EntityInfoSQL(utils);
        this.streamToTeamSql = new StreamToTeamSql(persistenceIndex, utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioStreamPersistence.class;
    }

    @Override
    protected void transform(IStream source, AOStream target) throws Exception {
        transformStream(source, target, planPersistence);
    }

    /**
     * This is static so it can run with any plan persistence passed in. A null plan on the source
     * leaves the target's plan as it was, unlike a release's stream, which is cleared.
     */
    public static void transformStream(IStream source, AOStream target, PortfolioPlanPersistence planPersistence) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);
        if(source.getPlan() != null) {
            target.setPlan(planPersistence.get(source.getPlan().getId()));
        }
        target.setColor(source.getColor());
        target.setShortName(source.getShortName());
    }

    @Override
    public EntityInfo getEntityInfo(String streamId) throws SQLException {
        return entityInfoSQL.getEntityInfo(streamId, AOStream.class);
    }

    @Override
    public void onAfterCreate(IStream entity) throws PersistenceException {
        LOGGER.info("New release stream created with identifier '%s', initializing later release...", entity.getId());
        // The first persist writes a newly created row and returns the release model that the
        // setters below fill in. The second persist writes those values through the release
        // transform.
        IRelease laterRelease = persistRelease((IRelease) getUtils().create(AORelease.class));
        laterRelease.setTitle("Later");
        // The end date is the largest long value, so no real date can fall after it.
        laterRelease.setFixedEndDate(Long.MAX_VALUE);
        laterRelease.setStream(entity);
        laterRelease.setIsLaterRelease(true);
        laterRelease.setVersion(0L);
        IRelease release = persistRelease(laterRelease);
        LOGGER.info("Created later release with id '%s' for stream '%s'", release.getId(), entity.getId());
        // The base hook runs only after the Later release has been stored.
        super.onAfterCreate(entity);
    }

    private IRelease persistRelease(IRelease release) throws PersistenceException {
        PortfolioReleasePersistence releasePersistence = persistenceIndex.getBeanFromContext(PortfolioReleasePersistence.class);

        // The transform delegates to the release persistence, so the Later release is mapped the
        // same way as any other release, including the lookup of its stream.
        return getUtils().persist(IRelease.class, AORelease.class, release, (AOTransformer<IRelease, AORelease>) (source, target) -> {
            releasePersistence.transformRelease(source, target);
        }, false);
    }


    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        // Replanning relations go first, and a failure stops the delete before team assignments or
        // the row are touched.
        try {
            // delete all replanning relations for stream
            workItemRelationSQL.deleteReplanningRelationsForTarget(id, "stream");
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for stream '" + id + "'", ex);
        }

        // Team assignments are cleared before the base delete removes the stream row.
        try {
            streamToTeamSql.clearTeamAssignmentsForStream(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to delete team assignments for stream '" + id + "'", ex);
        }

        return super.delete(id, inCascade);
    }

    @Override
    public List<IStream> listCustom(String planId) throws SQLException {
        // The results are copied into a new ArrayList, so callers get a list apart from the
        // collection that StreamSQL returns.
        return new ArrayList<>(this.streamSQL.listCustom(planId));
    }

    @Override
    public List<IStream> listCustomWithReleases(String planId) throws SQLException {
        return new ArrayList<>(this.streamSQL.listCustomWithReleases(planId));
    }

    @Override
    public Set<String> getRestrictedTeamIds(String streamId) throws SQLException {
        return streamToTeamSql.getRestrictedTeamIds(streamId);
    }

    @Override
    public void setRestrictedTeamIds(String streamId, Set<String> teamIds) throws SQLException {
        // This acts as a replace, with old assignments always cleared first. A null or empty set
        // therefore leaves the stream with no assignments at all.
        streamToTeamSql.clearTeamAssignmentsForStream(streamId);
        if(teamIds != null && !teamIds.isEmpty()) {
            streamToTeamSql.setTeamAssignment(streamId, teamIds);
        }
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // This selects every column of the streams whose plan column equals planId.
        generator.withTable(AOStream.class, "t").select().raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
        // Streams with equal sortOrder are ordered by id, so the order of ties is fixed.
        if (inOrder) {
            // order by the stream's sort order, then by id
            generator.orderBy().col("t", "sortOrder").colId("t");
        }
    }
}
