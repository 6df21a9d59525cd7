/*
 * Persists release streams, the groups of releases within a plan. The static transform copies
 * stream fields and the link to the stored plan. It is shared with AOPlanPersistence, which uses
 * it to save a plan's default stream. Creating a stream also adds its Later release. Deleting a
 * stream first removes replanning relations and team assignments, and the restricted-team and
 * listing methods go straight to the stream SQL helpers.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.StreamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStreamPersistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * An implementation of a {@link IStreamPersistence persistence interface} using AO.
 */
public class AOStreamPersistence extends AOSortableEntityPersistence<IStream, AOStream> implements IStreamPersistence {

    /**
     * Logger tied to this class and the utils' accessor.
     */
    private final Logger LOGGER;

    public AOStreamPersistence(AOPersistenceUtils utils) {
        super(utils, IStream.class, AOStream.class);
        LOGGER = Logging.getPersistenceSpecificLogger(AOStreamPersistence.class, utils.getAccessor());
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IStreamPersistence.class;
    }

    @Override
    protected void transform(final IStream source, AOStream target) throws Exception {
        transformStream(source, target);
    }

    /**
     * Static so that the plan persistence can save a default stream with the same field copy.
     */
    public static void transformStream(final IStream source, AOStream target) throws Exception {
        TransformerUtils.transformDescribable(source, target); // generic transform
        TransformerUtils.transformSortable(source, target);

        // The plan is only set when the source has one. A null plan leaves the entity's current
        // plan in place, unlike a release's stream, which is cleared.
        if (source.getPlan() != null) {
            target.setPlan(Context.getPersistenceLayer().plans().get(source.getPlan().getId()));
        }

        target.setColor(source.getColor());
        target.setShortName(source.getShortName());
    }

    @Override
    public EntityInfo getEntityInfo(String streamId) throws SQLException {
        return EntityInfoSQL.getEntityInfo(streamId, AOStream.class);
    }

    @Override
    public void onAfterCreate(IStream entity) throws PersistenceException {
        // Every new stream gets a release titled "Later", flagged as the later release, whose end
        // date is the largest long value so that no real date comes after it.
        LOGGER.info("New release stream created with identifier '{}', initializing later release...", entity.getId());
        // As with the default stream, an empty release is persisted first, and its fields are set
        // on the returned object before a second persist copies them through transformRelease.
        IRelease laterRelease = persistRelease(this.getUtils().create(AORelease.class));
        laterRelease.setTitle("Later");
        laterRelease.setFixedEndDate(Long.MAX_VALUE);
        laterRelease.setStream(entity);
        laterRelease.setIsLaterRelease(true);

        IRelease release = persistRelease(laterRelease);
        LOGGER.info("Created later release with id '{}' for stream '{}'", release.getId(), entity.getId());

        // The base hook runs only after the Later release exists.
        super.onAfterCreate(entity);
    }

    private IRelease persistRelease(IRelease release) throws PersistenceException {
        return this.getUtils().persist(IRelease.class, AORelease.class, release, new AOTransformer<IRelease, AORelease>() {
            @Override
            public void copyValues(IRelease source, AORelease target) throws Exception {
                AOReleasePersistence.transformRelease(source, target);
            }
        }, false);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            // The replanning relations that target the stream and the stream's team assignments
            // are removed before the stream row itself. Either failure becomes a
            // PersistenceException and stops the delete.
            WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "stream");
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for stream '" + id + "'", ex);
        }

        try {
            StreamToTeamSql.clearStreamAssignmentsForStream(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to delete team assignments for stream '" + id + "'", ex);
        }

        return super.delete(id, inCascade);
    }

    @Override
    public List<IStream> listCustom(String planId) throws SQLException {
        // The helper's result is wrapped in a new ArrayList, so the caller gets its own mutable
        // list.
        return Lists.newArrayList(StreamSQL.listCustom(planId));
    }

    @Override
    public List<IStream> listCustomWithReleases(String planId) throws SQLException {
        return Lists.newArrayList(StreamSQL.listCustomWithReleases(planId));
    }

    @Override
    public Set<String> getRestrictedTeamIds(String streamId) throws SQLException {
        return StreamToTeamSql.getRestrictedTeamIds(streamId);
    }

    @Override
    public void setRestrictedTeamIds(String streamId, Set<String> teamIds) throws SQLException {
        // Existing assignments are always cleared first, so this replaces the set rather than
        // adding to it. A null or empty teamIds leaves the stream with no restricted teams.
        StreamToTeamSql.clearStreamAssignmentsForStream(streamId);
        if (teamIds != null && !teamIds.isEmpty()) {
            StreamToTeamSql.setTeamAssignment(streamId, teamIds);
        }
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {

        // Selects every stream row whose aoplan column equals planId.
        generator.withTable(AOStream.class,"t")
                .select().raw("*").from("t").where().col("t","aoplan").eq().numeric(planId);

        if(inOrder) {
            // Sorts by sortOrder and then by id, so streams with the same order still come out in
            // a fixed sequence.
            generator.orderBy().col("t", "sortOrder").colId("t");
        }
    }
}
