/*
 * Stores plans through the shared base class and three SQL helpers (plans, permissions and plan
 * configuration) built from the same utilities. A plan is deleted in a fixed order: first its
 * configuration, then its permission rows, then the plan row itself. onAfterCreate adds a default
 * release stream and an empty plan configuration. The stream persistence bean is fetched from the
 * PersistenceIndex at that point rather than injected. Reads of single plans, plan lists, entity
 * info and versions go to PlanSQL, and listPlansWithPermission filters all plans by the user's
 * editor or viewer entries.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql.PermissionSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanConfigurationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql.PlanSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.users.UserData;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsPlanPersistence
        extends AOEntityPersistence<IPlan, AOPlan>
        implements PortfolioPlanPersistence {

    private static final Log LOGGER = Log.with(PortfolioActiveObjectsPlanPersistence.class);

    private final PermissionSQL permissionSQL;
    private final PlanSQL planSQL;
    private final PlanConfigurationSQL planConfigurationSQL;

    private final PersistenceIndex persistenceIndex;

    @Autowired
    public PortfolioActiveObjectsPlanPersistence(PersistenceIndex persistenceIndex, ActiveObjectsUtilities utils) {
        super(utils, IPlan.class, AOPlan.class);
        this.persistenceIndex = persistenceIndex;
        this.permissionSQL = new PermissionSQL(utils);
        // PlanSQL also receives this persistence instance, unlike the other two helpers.
        this.planSQL = new PlanSQL(utils, this);
        this.planConfigurationSQL = new PlanConfigurationSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioPlanPersistence.class;
    }

    @Override
    protected void transform(IPlan source, AOPlan target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        target.setPlanVersion(source.getPlanVersion());
        // An absent Optional date is handed to the entity as null.
        target.setDate(source.getDate().orNull());
        target.setReplanningDate(source.getReplanningDate().orNull());
        target.setReplanningVersion(source.getReplanningVersion());
        target.setInReplanning(source.getInReplanning());
        target.setInStreamMode(source.getInStreamMode());
    }

    /**
     * Configuration and permission rows are removed before the plan row. A failure in either step
     * is wrapped with the plan id and thrown, so the plan row is left in place.
     */
    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            planConfigurationSQL.removePlanConfiguration(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to remove plan configuration for plan '" + id + "'", ex);
        }

        try {
            permissionSQL.removePermissionsForPlan(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to remove permissions for plan '" + id + "'", ex);
        }

        // The result is whatever the shared utilities report for deleting the plan row.
        return getUtils().delete(getEntityClass(), getAoClazz(), id);
    }

    @Override
    public void onAfterCreate(IPlan plan) throws PersistenceException {
        IStream stream = createDefaultReleaseStream(plan);
        // Looked up on each call, so the stream persistence bean must already be in the context by
        // the time a plan is created.
        PortfolioStreamPersistence streamPersistence = persistenceIndex.getBeanFromContext(PortfolioStreamPersistence.class);
        streamPersistence.onAfterCreate(stream);

        LOGGER.info("Initializing plan configuration...");
        // The cast requires that the plan passed in is an AOPlan entity; any other IPlan fails
        // with ClassCastException. The new configuration row is linked to the plan and then saved.
        AOPlanConfiguration planConfiguration = getUtils().create(AOPlanConfiguration.class);
        planConfiguration.setAOPlan((AOPlan) plan);
        planConfiguration.save();

        LOGGER.info("Created plan configuration with for plan '{}", plan.getId());
    }

    @Override
    public IStream createDefaultReleaseStream(IPlan plan) throws PersistenceException {
        LOGGER.info("New plan created with identifier '{}', initializing default release stream...", plan.getId());
        // An empty AOStream row is created and persisted first. Its fields are then filled and it
        // is persisted a second time, and the result of that second persist is returned. It gets
        // sort order -1 and version 0.
        IStream defaultReleaseStream = persistStream(getUtils().create(AOStream.class));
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
        planSQL.setReleaseMode(planId, inReleaseMode);
    }

    /**
     * Writes a stream with the static stream transformer, passing this plan persistence as its
     * context. The final argument to persist is always false here.
     */
    private IStream persistStream(IStream stream) throws PersistenceException {
        return getUtils().persist(IStream.class, AOStream.class, stream, new AOTransformer<IStream, AOStream>() {
            @Override
            public void copyValues(IStream source, AOStream target) throws Exception {
                PortfolioActiveObjectsStreamPersistence.transformStream(source, target, PortfolioActiveObjectsPlanPersistence.this);
            }
        }, false);
    }

    @Override
    public EntityInfo getEntityInfo(String planId) throws SQLException {
        return planSQL.getEntityInfo(planId);
    }

    @Override
    public Long incrementPlanVersion(String planId) throws SQLException {
        // Increments, then re-reads the entity info to get the version as stored after the
        // increment. It returns null when no entity info comes back for the id.
        planSQL.incrementPlanVersion(planId);
        EntityInfo entityInfo = planSQL.getEntityInfo(planId);
        if (entityInfo != null) {
            return entityInfo.getPlanVersion();
        }

        return null;
    }

    @Override
    public IPlan getPlanWithCustomQuery(String planId, boolean includeReplanning) throws SQLException {
        return planSQL.getPlan(planId, includeReplanning);
    }

    @Override
    public List<IPlan> listPlansWithCustomQuery(boolean includeReplanning) throws Exception {
        return planSQL.getAllPlans(includeReplanning);
    }

    @Override
    public List<String> listAllAvailablePlanIds() throws Exception {
        return planSQL.listAllAvailablePlanIds();
    }

    @Override
    public Map<String, IPlan> listPlansWithPermission(UserData userData) throws Exception {
        // A plan is listed when the user passes its editor or its viewer entries; a permission
        // with no entries passes every user, as in PlanPermissions.
        Map<String, IPlan> plans = new LinkedHashMap<String, IPlan>();
        // Replanning data is not included in the plan list. Permissions are fetched once per plan,
        // so n plans cost n + 1 queries. The LinkedHashMap keeps the order in which PlanSQL
        // returned the plans.
        for (IPlan plan : planSQL.getAllPlans(false)) {
            List<IPermission> permissions = permissionSQL.getPermissions("plan", plan.getId());
            if (isGranted(userData, permissions, IPermission.PERMISSION_EDITOR)
                    || isGranted(userData, permissions, IPermission.PERMISSION_VIEWER)) {
                plans.put(plan.getId(), plan);
            }
        }
        return plans;
    }

    /**
     * Only entries with the requested permission number count. If none exist, the plan is
     * unrestricted for that level and the method returns true. For example, suppose user u2 is in
     * group g1 and the entries are EDITOR/user/u1 and EDITOR/group/g1. The first entry marks the
     * plan restricted but does not match u2, and the second matches through the group, so the
     * result is true. With only the u1 entry, the result is false.
     */
    private static boolean isGranted(UserData userData, List<IPermission> permissions, Integer permissionNumber) {
        boolean restricted = false;
        for (IPermission permission : permissions) {
            if (!permissionNumber.equals(permission.getPermission())) {
                continue;
            }
            restricted = true;
            if (("user".equals(permission.getHolderType()) && userData.getUserID().equals(permission.getHolderId()))
                    || ("group".equals(permission.getHolderType()) && userData.getGroupIDs().contains(permission.getHolderId()))) {
                return true;
            }
        }
        return !restricted;
    }

    @Override
    public void setPlanConfiguration(String planId, IPlanConfiguration config) throws SQLException {
        planConfigurationSQL.setPlanConfiguration(planId, config);
    }

    @Override
    public IPlanConfiguration getPlanConfiguration(String planId) throws SQLException {
        return planConfigurationSQL.getPlanConfiguration(planId);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // Builds SELECT * FROM the plan table aliased p, WHERE p's id = planId. Here the id is
        // written as a numeric literal, whereas permissions compare targetId as a string.
        generator
            .withTable(AOPlan.class, "p")
                .select()
            .raw("*")
                .from("p")
            .where()
            .colId("p")
                .eq()
            .numeric(planId);
        // Ordering by id is appended only when requested.
        if (inOrder) {
            generator.orderBy().colId("p");
        }
    }
}
