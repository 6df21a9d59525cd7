/*
 * Persists plans and the records tied to each plan's lifecycle. Field values are copied from the
 * plan interface onto the stored entity. Creating a plan is followed by onAfterCreate, which adds
 * a default release stream and an empty plan configuration. Deleting a plan first removes its
 * configuration and permissions. Versioning, configuration, listing and the plan export query go
 * straight to the plan and plan-configuration SQL helpers and skip the generic entity path.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql.PermissionSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanConfigurationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

/**
 * An implementation of a {@link IPlanPersistence persistence interface} using AO.
 */
public class AOPlanPersistence extends AOEntityPersistence<IPlan, AOPlan> implements IPlanPersistence {

    /**
     * Logger built from this class and the utils' accessor, so output from this persistence is
     * tied to the accessor it runs against.
     */
    private final Logger LOGGER;

    public AOPlanPersistence(AOPersistenceUtils utils) {
        super(utils, IPlan.class, AOPlan.class);
        LOGGER = Logging.getPersistenceSpecificLogger(AOPlanPersistence.class, utils.getAccessor());
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IPlanPersistence.class;
    }

    @Override
    protected void transform(final IPlan source, AOPlan target) throws Exception {
        // Shared describable fields are copied first; the plan-specific fields below are then set
        // on top of them.
        TransformerUtils.transformDescribable(source, target); // generic transform

        target.setPlanVersion(source.getPlanVersion());
        // The optional dates are stored as null when absent, so a missing date clears the column
        // instead of keeping an old value.
        target.setDate(source.getDate().orNull());
        target.setReplanningDate(source.getReplanningDate().orNull());
        target.setReplanningVersion(source.getReplanningVersion());
        target.setInReplanning(source.getInReplanning());
        target.setInStreamMode(source.getInStreamMode());
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        // The configuration and permission rows for this plan id are removed before the plan row
        // itself. If either removal fails, a PersistenceException is thrown and the plan is not
        // deleted.
        try {
            PlanConfigurationSQL.removePlanConfiguration(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to remove plan configuration for plan '" + id + "'", ex);
        }

        try {
            PermissionSQL.removePermissionsForPlan(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to remove permissions for plan '" + id + "'", ex);
        }

        // The plan row is deleted through the shared utils rather than super.delete, so this
        // method's result is that call's result.
        return getUtils().delete(getEntityClass(), getAoClazz(), id);
    }

    @Override
    public void onAfterCreate(IPlan plan) throws PersistenceException {
        // The stream's own onAfterCreate hook is called by hand here; in AOStreamPersistence that
        // hook adds the 'Later' release. A new plan therefore ends up with a default stream that
        // already holds a Later release.
        IStream stream = createDefaultReleaseStream(plan);
        Context.getPersistenceLayer().streams().onAfterCreate(stream);

        LOGGER.info("Initializing plan configuration...");
        AOPlanConfiguration planConfiguration = this.getUtils().create(AOPlanConfiguration.class);
        // The plan is cast to AOPlan so the configuration row can point at the stored plan entity.
        planConfiguration.setAOPlan((AOPlan) plan);
        planConfiguration.save();
        LOGGER.info("Created plan configuration with for plan '{}", plan.getId());
    }

    @Override
    public IStream createDefaultReleaseStream(IPlan plan) throws PersistenceException {
        LOGGER.info("New plan created with identifier '{}', initializing default release stream...", plan.getId());
        // An empty stream entity is persisted first, and its fields are set on the object that
        // call returns.
        IStream defaultReleaseStream = persistStream(this.getUtils().create(AOStream.class));
        defaultReleaseStream.setTitle("Default Stream");
        defaultReleaseStream.setShortName("D");
        defaultReleaseStream.setPlan(plan);
        defaultReleaseStream.setColor("#3b7fc4");
        // The stream query orders by ascending sortOrder, so -1 puts the default stream ahead of
        // any stream whose order is 0 or higher.
        defaultReleaseStream.setSortOrder(-1L); // make sure the default stream is first!
        defaultReleaseStream.setVersion(0L); // always version 0 at creation!

        // Persisting again copies the fields set above onto the stored entity through
        // transformStream.
        IStream stream = persistStream(defaultReleaseStream);
        LOGGER.info("Created default release stream with id '{}' for plan '{}'", stream.getId(), plan.getId());
        return stream;
    }

    /**
     * Sets the 'release mode' of the plan.
     * 
     * @param planId the plan id
     * @param inReleaseMode if true, the plan is in release mode
     */
    @Override
    public void setReleaseMode(String planId, boolean inReleaseMode) throws SQLException {
        PlanSQL.setReleaseMode(planId, inReleaseMode);
    }

    /**
     * Saves a stream through the same transform that AOStreamPersistence uses, with false as the
     * last persist argument. This lets the plan persistence write streams without calling the
     * stream persistence.
     */
    private IStream persistStream(IStream stream) throws PersistenceException {
        return this.getUtils().persist(IStream.class, AOStream.class, stream, new AOTransformer<IStream, AOStream>() {
            @Override
            public void copyValues(IStream source, AOStream target) throws Exception {
                AOStreamPersistence.transformStream(source, target);
            }
        }, false);
    }

    @Override
    public EntityInfo getEntityInfo(String planId) throws SQLException {
        return PlanSQL.getEntityInfo(planId);
    }

    @Override
    public Long incrementPlanVersion(String planId) throws SQLException {
        // The increment and the read-back are two separate statements. The version returned is
        // whatever the row holds when it is read again. If no entity info is found for the id, the
        // method returns null.
        PlanSQL.incrementPlanVersion(planId);
        EntityInfo entityInfo = PlanSQL.getEntityInfo(planId);
        if (entityInfo != null) {
            return entityInfo.getPlanVersion();
        }
        return null;
    }

    @Override
    public IPlan getPlanWithCustomQuery(String planId, boolean includeReplanning) throws SQLException {
        return PlanSQL.getPlan(planId, includeReplanning);
    }

    @Override
    public List<IPlan> listPlansWithCustomQuery(boolean includeReplanning) throws Exception {
        return PlanSQL.getAllPlans(includeReplanning);
    }

    @Override
    public List<String> listAllAvailablePlanIds() throws Exception {
        return PlanSQL.listAllAvailablePlanIds();
    }

    @Override
    public void setPlanConfiguration(String planId, IPlanConfiguration config) throws SQLException {
        PlanConfigurationSQL.setPlanConfiguration(planId, config);
    }

    @Override
    public IPlanConfiguration getPlanConfiguration(String planId) throws SQLException {
        return PlanConfigurationSQL.getPlanConfiguration(planId);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // Selects the single plan row whose id equals planId; planId is written into the query as
        // a numeric literal.
        generator.withTable(AOPlan.class, "p").select().raw("*").from("p").where().colId("p").eq().numeric(planId);

        if (inOrder) {
            generator.orderBy().colId("p");
        }
    }
}
