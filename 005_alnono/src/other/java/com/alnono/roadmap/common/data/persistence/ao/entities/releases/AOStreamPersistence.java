/*
 * Persistence for release streams. transform copies an IStream into an AOStream. onAfterCreate
 * gives every new stream a "Later" release. delete removes the replanning relations that target
 * the stream before the base delete. The list methods delegate to StreamSQL, and selectAllForPlan
 * builds the per-plan query. Release creation reuses AOReleasePersistence.transformRelease, so
 * both persistence classes map releases the same way.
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
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.StreamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

public class AOStreamPersistence extends AOSortableEntityPersistence<IStream, AOStream> implements IStreamPersistence {
    /**
     * Per-instance rather than static, because the logger is obtained with this instance's utils
     * accessor.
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
    protected void transform(IStream source, AOStream target) throws Exception {
        transformStream(source, target);
    }

    public static void transformStream(IStream source, AOStream target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        // When the source has no plan, the target's plan is left as it was rather than cleared.
        if (source.getPlan() != null) {
            target.setPlan(Context.getPersistenceLayer().plans().get(source.getPlan().getId()));
        }
        target.setColor(source.getColor());
        target.setShortName(source.getShortName());
    }

    @Override
    public PlanInfo getPlanInfoInternal(String streamId) throws SQLException {
        return StreamSQL.getPlanInfo(streamId);
    }

    /**
     * A fresh AORelease is persisted first, then filled in and persisted again through the same
     * helper. Long.MAX_VALUE as the fixed end date places it after any real end date. The base
     * onAfterCreate runs only after the Later release exists.
     */
    @Override
    public void onAfterCreate(IStream entity) throws PersistenceException {
        LOGGER.info("New release stream created with identifier '{}', initializing later release...", entity.getId());

        IRelease laterRelease = persistRelease(getUtils().create(AORelease.class));
        laterRelease.setTitle("Later");
        laterRelease.setFixedEndDate(Long.MAX_VALUE);
        laterRelease.setStream(entity);
        laterRelease.setIsLaterRelease(true);

        IRelease release = persistRelease(laterRelease);
        LOGGER.info("Created later release with id '{}' for stream '{}'", release.getId(), entity.getId());

        super.onAfterCreate(entity);
    }

    /**
     * The anonymous transformer delegates to AOReleasePersistence.transformRelease, so this path
     * does not depend on an AOReleasePersistence instance.
     */
    private IRelease persistRelease(IRelease release) throws PersistenceException {
        return getUtils().persist(IRelease.class, AORelease.class, release, new AOTransformer<IRelease, AORelease>() {
            @Override
            public void copyValues(IRelease source, AORelease target) throws Exception {
                AOReleasePersistence.transformRelease(source, target);
            }
        }, false);
    }

    /**
     * Only replanning relations that target the stream are cleared here. A SQLException becomes a
     * PersistenceException, and the base delete is then skipped.
     */
    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "stream");
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for stream '" + id + "'", ex);
        }
        return super.delete(id, inCascade);
    }

    /**
     * The StreamSQL result is copied into a new mutable ArrayList.
     */
    @Override
    public List<IStream> listCustom(String planId) throws SQLException {
        return Lists.newArrayList(StreamSQL.listCustom(planId));
    }


    @Override
    public List<IStream> listCustomWithReleases(String planId) throws SQLException {
        return Lists.newArrayList(StreamSQL.listCustomWithReleases(planId));
    }

    /**
     * Selects every stream column for the plan. When ordered, the id breaks ties between equal
     * sortOrder values, so the sequence is deterministic.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        generator.withTable(AOStream.class, "t").select()//
                .raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
        if (inOrder) {
            generator.orderBy().col("t", "sortOrder").colId("t");
        }
    }
}
