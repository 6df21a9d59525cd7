/*
 * Maps IPlan onto the AOPlan entity and manages the records that hang off a plan. onAfterCreate
 * builds a default release stream and an empty plan configuration for a new plan. Deleting a plan
 * first removes its configuration and permission rows through SQL helpers, and only then the plan
 * row. Version, release mode, listing and configuration reads and writes go through PlanSQL and
 * PlanConfigurationSQL rather than the entity layer. getPlanInfo and listPlansWithCustomQuery
 * apply PermissionUtil checks, while getPlanInfoInternal skips them.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.google.common.collect.Lists;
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
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql.PermissionSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanConfigurationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

public class AOPlanPersistence extends AOEntityPersistence<IPlan, AOPlan> implements IPlanPersistence {

    private final Logger LOGGER;

    public AOPlanPersistence(AOPersistenceUtils utils) {
        super(utils, IPlan.class, AOPlan.class);
        // The logger comes from Logging for the accessor of the given utils, not from a plain
        // class logger.
        LOGGER = Logging.getPersistenceSpecificLogger(AOPlanPersistence.class, utils.getAccessor());
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IPlanPersistence.class;
    }

    @Override
    protected void transform(IPlan source, AOPlan target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        target.setPlanVersion(source.getPlanVersion());
        // Absent optional dates are written as null columns.
        target.setDate(source.getDate().orNull());
        target.setReplanningDate(source.getReplanningDate().orNull());
        target.setReplanningVersion(source.getReplanningVersion());
        target.setInReplanning(source.getInReplanning());
        target.setInStreamMode(source.getInStreamMode());
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        // Dependent rows go first: the configuration and the permissions reference the plan, so
        // removing the plan row before them would leave rows pointing at a missing plan. Each SQL
        // failure is wrapped in a PersistenceException that names the plan, and stops the delete
        // before the plan row is touched.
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
        // The plan row is removed directly through the utils rather than through the inherited
        // delete.
        return getUtils().delete(getEntityClass(), getAoClazz(), id);
    }

    @Override
    public void onAfterCreate(IPlan plan) throws PersistenceException {
        // The stream is created first and handed to the streams persistence's own onAfterCreate
        // hook before the configuration is set up.
        IStream stream = createDefaultReleaseStream(plan);
        Context.getPersistenceLayer().streams().onAfterCreate(stream);

        LOGGER.info("Initializing plan configuration...");
        // The configuration is created, linked to the plan and saved with no other fields set. The
        // cast requires plan to be an AOPlan instance; any other IPlan throws ClassCastException.
        AOPlanConfiguration planConfiguration = (AOPlanConfiguration) getUtils().create(AOPlanConfiguration.class);
        planConfiguration.setAOPlan((AOPlan) plan);
        planConfiguration.save();
        LOGGER.info("Created plan configuration with for plan '{}", plan.getId());
    }

    @Override
    public IStream createDefaultReleaseStream(IPlan plan) throws PersistenceException {
        LOGGER.info("New plan created with identifier '{}', initializing default release stream...", plan.getId());
        // The stream is persisted twice: first as an empty AOStream to get a stored entity, then
        // again after its fields are set. The returned stream therefore carries the title, short
        // name, plan, colour, sort order -1 and version 0.
        IStream defaultReleaseStream = persistStream((IStream) getUtils().create(AOStream.class));
        defaultReleaseStream.setTitle("Default Stream");
        defaultReleaseStream.setShortName("D");
        defaultReleaseStream.setPlan(plan);
        defaultReleaseStream.setColor("#3b7fc4");
        defaultReleaseStream.setSortOrder(-1L);
        defaultReleaseStream.setVersion(0L);

        IStream stream = persistStream(defaultReleaseStream);
        LOGGER.info("Created default release stream with id '{}' for plan '{}'", stream.getId(), plan.getId());
        return stream;
    }

    @Override
    public void setReleaseMode(String planId, boolean inReleaseMode) throws SQLException {
        PlanSQL.setReleaseMode(planId, inReleaseMode);
    }

    private IStream persistStream(IStream stream) throws PersistenceException {
        // The inline transformer reuses AOStreamPersistence.transformStream, so streams persisted
        // from here copy their fields the same way as in the stream persistence.
        return getUtils().persist(IStream.class, AOStream.class, stream, new AOTransformer<IStream, AOStream>() {
            @Override
            public void copyValues(IStream source, AOStream target) throws Exception {
                AOStreamPersistence.transformStream(source, target);
            }
        }, false);
    }

    @Override
    public Long getPlanVersion(String planId) throws SQLException {
        return PlanSQL.getPlanVersion(planId);
    }

    @Override
    public PlanInfo getPlanInfo(String id) throws Exception {
        // Checks the caller's permissions first; getPlanInfoInternal is the path without the
        // check.
        PermissionUtil.checkPlanPermissions(id);
        return getPlanInfoInternal(id);
    }

    @Override
    public PlanInfo getPlanInfoInternal(String planId) throws SQLException {
        Long planVersion = getPlanVersion(planId);
        // When getPlanVersion yields null, null is returned instead of a PlanInfo; for example,
        // plan "7" at version 3 gives PlanInfo("7", 3).
        if (planVersion != null) {
            return new PlanInfo(planId, planVersion);
        }
        return null;
    }

    @Override
    public Long incrementPlanVersion(String planId) throws SQLException {
        // Increment and read are two separate calls, so the returned value is whatever the read
        // sees after the update.
        PlanSQL.incrementPlanVersion(planId);
        return PlanSQL.getPlanVersion(planId);
    }

    @Override
    public IPlan getPlanWithCustomQuery(String planId, boolean includeReplanning) throws SQLException {
        return PlanSQL.getPlan(planId, includeReplanning);
    }

    @Override
    public List<IPlan> listPlansWithCustomQuery(boolean includeReplanning) throws Exception {
        // checkPlanPermissions is called with false for each plan. A RoadmapsPermissionException
        // only drops that plan, while any other exception aborts the whole listing; for example,
        // three plans with one denied yield a list of two.
        List<IPlan> permissiblePlans = Lists.newArrayList();
        List<IPlan> plansInDb = PlanSQL.getAllPlans(includeReplanning);

        for (IPlan plan : plansInDb) {
            try {
                PermissionUtil.checkPlanPermissions(plan.getId(), false);
                permissiblePlans.add(plan);
            } catch (RoadmapsPermissionException ex) {
                // plans without permission are skipped
            }
        }
        return permissiblePlans;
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
        // Selects the plan row whose id column equals planId as a number, ordered by id only when
        // inOrder is set.
        generator
                .withTable(AOPlan.class, "p")
                .select().raw("*")
                .from("p")
                .where().colId("p").eq().numeric(planId);
        if (inOrder) {
            generator.orderBy().colId("p");
        }
    }
}
