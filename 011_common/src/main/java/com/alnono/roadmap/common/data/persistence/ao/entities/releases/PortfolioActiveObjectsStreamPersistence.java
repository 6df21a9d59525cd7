/*
 * Persists release streams through Active Objects, with SQL helpers for plan listings, team
 * restrictions and entity info. After a stream is created, onAfterCreate gives it a "Later"
 * release, which is built through the release persistence's transformRelease. That persistence is
 * fetched from persistenceIndex when needed instead of being injected. Deletion removes replanning
 * relations and team assignments before the superclass deletes the row. setRestrictedTeamIds
 * replaces a stream's team assignments as a whole.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsStreamPersistence extends AOSortableEntityPersistence<IStream, AOStream> implements
        PortfolioStreamPersistence {
    private static final Log LOGGER = Log.with(PortfolioActiveObjectsStreamPersistence.class);

    private final WorkItemRelationSQL workItemRelationSQL;
    private final StreamSQL streamSQL;
    private final StreamToTeamSql streamToTeamSql;
    private final EntityInfoSQL entityInfoSQL;

    /**
     * This index is used twice: StreamToTeamSql is built with it, and persistRelease uses it to
     * look up the release persistence bean.
     */
    private final PersistenceIndex persistenceIndex;
    private final PortfolioPlanPersistence planPersistence;

    @Autowired
    public PortfolioActiveObjectsStreamPersistence(PersistenceIndex persistenceIndex, ActiveObjectsUtilities utils,
                                                   PortfolioPlanPersistence planPersistence,
                                                   PortfolioWorkItemPersistence workItemPersistence,
                                                   PortfolioTeamPersistence teamPersistence) {
        super(utils, IStream.class, AOStream.class);

        this.persistenceIndex = persistenceIndex;
        this.planPersistence = planPersistence;

        workItemRelationSQL = new WorkItemRelationSQL(utils);
        streamSQL = new StreamSQL(utils);
        entityInfoSQL = new EntityInfoSQL(utils);

        streamToTeamSql = new StreamToTeamSql(persistenceIndex, utils);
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
     * This method is static, so it can be called with any plan persistence and without an
     * instance. When the source has no plan, the target's plan is left unchanged; the release
     * transform does the opposite and clears the stream.
     */
    public static void transformStream(IStream source, AOStream target, PortfolioPlanPersistence planPersistence)
            throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        if (source.getPlan() != null) {
            target.setPlan(planPersistence.get(source.getPlan().getId()));
        }
        target.setColor(source.getColor());
        target.setShortName(source.getShortName());
    }

    @Override
    public EntityInfo getEntityInfo(String streamId) throws SQLException {
        return entityInfoSQL.getEntityInfo(streamId, AOStream.class);
    }

    /**
     * Each new stream gets exactly one release flagged as later, which getLaterRelease and the
     * release SQL lookups can then find.
     */
    @Override
    public void onAfterCreate(IStream entity) throws PersistenceException {
        LOGGER.info("New release stream created with identifier '{}', initializing later release...", entity.getId());

        // The release is persisted twice. The first call starts from a freshly created AORelease
        // row to get a persisted IRelease, and the second stores the fields set below.
        IRelease laterRelease = persistRelease(getUtils().create(AORelease.class));
        laterRelease.setTitle("Later");
        // Long.MAX_VALUE is the largest possible long, so no other release's fixed end date can be
        // later than this one.
        laterRelease.setFixedEndDate(Long.MAX_VALUE);
        laterRelease.setStream(entity);
        laterRelease.setIsLaterRelease(true);
        laterRelease.setVersion(0L);

        laterRelease = persistRelease(laterRelease);
        LOGGER.info("Created later release with id '{}' for stream '{}'", laterRelease.getId(), entity.getId());

        super.onAfterCreate(entity);
    }

    /**
     * The release persistence is looked up here rather than in the constructor because its own
     * constructor takes a PortfolioStreamPersistence, so constructor injection in both directions
     * would form a cycle.
     */
    private IRelease persistRelease(IRelease release) throws PersistenceException {
        final PortfolioReleasePersistence releasePersistence = persistenceIndex
                .getBeanFromContext(PortfolioReleasePersistence.class);

        return getUtils().persist(IRelease.class,
                AORelease.class,
                release,
                new AOTransformer<IRelease, AORelease>() {
                    @Override
                    public void copyValues(IRelease source, AORelease target) throws Exception {
                        releasePersistence.transformRelease(source, target);
                    }
                },
                false);
    }

    /**
     * The two cleanup steps have separate try blocks so each failure gets its own message. If the
     * replanning cleanup fails, the team assignments are not touched and the stream is not
     * deleted.
     */
    @Override
    public boolean delete(String id, boolean cascadeOnRelations)
            throws PersistenceException {

        try {
            workItemRelationSQL.deleteReplanningRelationsForTarget(id, "stream");
        } catch (SQLException ex) {
            throw new PersistenceException(
                    "Failed to cascade delete replannings for stream '" + id + "'", ex);
        }

        try {
            streamToTeamSql.clearStreamAssignmentsForStream(id);
        } catch (SQLException ex) {
            throw new PersistenceException(
                    "Failed to delete team assignments for stream '" + id + "'", ex);
        }

        return super.delete(id, cascadeOnRelations);
    }

    @Override
    public List<IStream> listCustom(String planId) throws SQLException {
        // The SQL result is copied into a new mutable ArrayList before it is returned.
        return Lists.newArrayList(streamSQL.listCustom(planId));
    }

    @Override
    public List<IStream> listCustomWithReleases(String planId) throws SQLException {
        return Lists.newArrayList(streamSQL.listCustomWithReleases(planId));
    }

    @Override
    public Set<String> getRestrictedTeamIds(String streamId) throws SQLException {
        return streamToTeamSql.getRestrictedTeamIds(streamId);
    }

    /**
     * Existing assignments are always cleared first. A null or empty set therefore leaves the
     * stream with no restricted teams, while a non-empty set replaces the old assignments.
     */
    @Override
    public void setRestrictedTeamIds(String streamId, Set<String> teamIds) throws SQLException {
        streamToTeamSql.clearStreamAssignmentsForStream(streamId);

        if (teamIds != null && !teamIds.isEmpty()) {
            streamToTeamSql.setTeamAssignment(streamId, teamIds);
        }
    }

    /**
     * Builds SELECT * FROM streams t WHERE t.aoplan = planId. When sorted by rank, it orders by
     * sortOrder and breaks ties by id, so two streams that both have order 3 come out in id order.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sortedByRank) throws SQLException {
        generator.withTable(AOStream.class, "t")
                .select().raw("*").from("t").where()
                .col("t", "aoplan").eq().numeric(planId);
        if (sortedByRank) {
            generator.orderBy().col("t", "sortOrder").colId("t");
        }
    }
}
