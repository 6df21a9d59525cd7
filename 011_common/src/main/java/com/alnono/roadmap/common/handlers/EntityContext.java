package com.alnono.roadmap.common.handlers;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;

import javax.ws.rs.core.Response;

/**
 * The entity a single-entity request works on. A resource creates it with the id and the versions
 * the client sent; the secured invocation handler initialises it (existence, plan permission and
 * entity version checks) before the handler runs; the handler answers through one of the ok
 * methods, which apply the version increments the method's annotation asked for.
 */
public class EntityContext<T extends IIdentifiable> {

    private final String entityId;
    private final Long expectedEntityVersion;
    private final Long expectedPlanVersion;
    private final String clientId;

    private IEntityPersistence<T> entityPersistence;
    private PortfolioPlanPersistence planPersistence;
    private boolean incrementEntityVersion;
    private boolean incrementPlanVersion;

    private boolean incrementSchedulingVersion;

    private EntityInfo entityInfo;
    private T entity;

    private EntityContext(String entityId, Long expectedEntityVersion, Long expectedPlanVersion, String clientId) {
        this.entityId = entityId;
        this.expectedEntityVersion = expectedEntityVersion;
        this.expectedPlanVersion = expectedPlanVersion;
        this.clientId = clientId;
    }

    public static <T extends IIdentifiable> EntityContext<T> from(String entityId) {
        return new EntityContext<T>(entityId, null, null, null);
    }

    public static <T extends IIdentifiable> EntityContext<T> from(String entityId, Long expectedPlanVersion) {
        return new EntityContext<T>(entityId, null, expectedPlanVersion, null);
    }

    public static <T extends IIdentifiable> EntityContext<T> from(String entityId, Long expectedEntityVersion, Long expectedPlanVersion) {
        return new EntityContext<T>(entityId, expectedEntityVersion, expectedPlanVersion, null);
    }

    public static <T extends IIdentifiable> EntityContext<T> from(String entityId, Long expectedPlanVersion, String clientId) {
        return new EntityContext<T>(entityId, null, expectedPlanVersion, clientId);
    }

    public static <T extends IIdentifiable> EntityContext<T> from(String entityId, Long expectedEntityVersion, Long expectedPlanVersion, String clientId) {
        return new EntityContext<T>(entityId, expectedEntityVersion, expectedPlanVersion, clientId);
    }

    /**
     * Loads the entity's plan information, checks that the current user holds one of the given
     * permissions on that plan and that the entity version the client sent (if any) is the stored
     * one, and loads the entity when it is needed.
     */
    void init(IEntityPersistence<T> entityPersistence, PortfolioPlanPersistence planPersistence, PlanPermissions planPermissionHandler, boolean incrementEntityVersion, boolean incrementPlanVersion, boolean entityNeeded, PlanPermission... planPermissions) throws Exception {
        this.entityPersistence = entityPersistence;
        this.planPersistence = planPersistence;
        this.incrementEntityVersion = incrementEntityVersion;
        this.incrementPlanVersion = incrementPlanVersion;

        entityInfo = entityId == null ? null : entityPersistence.getEntityInfo(entityId);
        if (entityInfo == null) {
            throw new NotFoundException();
        }

        if (!planPermissionHandler.checkOr(entityInfo.getPlanId(), planPermissions)) {
            throw new NotAuthorizedException();
        }

        if (expectedEntityVersion != null && !expectedEntityVersion.equals(entityInfo.getEntityVersion())) {
            throw new VersionMismatchException(expectedEntityVersion, entityInfo.getEntityVersion());
        }

        if (entityNeeded) {
            entity = entityPersistence.get(entityId);
            if (entity == null) {
                throw new NotFoundException();
            }
        }
    }

    public String getEntityId() {
        return entityId;
    }

    public T getEntity() {
        return entity;
    }

    public EntityInfo getEntityInfo() {
        return entityInfo;
    }

    /**
     * Whether this call changes what the plan is scheduled from; set by the secured invocation
     * handler from the method's annotation, or by the handler itself where the annotation says
     * Dynamic.
     */
    public void setIncrementSchedulingVersion(boolean incrementSchedulingVersion) {
        this.incrementSchedulingVersion = incrementSchedulingVersion;
    }

    public boolean isIncrementSchedulingVersion() {
        return incrementSchedulingVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public Response ok() throws Exception {
        return ok(null);
    }

    public Response ok(Object entity) throws Exception {
        incrementEntityVersion();
        return ResponseBuilder.ok(expectedPlanVersion, entityInfo.getPlanVersion(), incrementPlanVersion(), entity);
    }

    public Response okForList(Object[] entities) throws Exception {
        incrementEntityVersion();
        return ResponseBuilder.okForArray(expectedPlanVersion, entityInfo.getPlanVersion(), incrementPlanVersion(), entities);
    }

    /**
     * Answers with the entity's id and its version after the update.
     */
    public Response okForEntityUpdate() throws Exception {
        return okForEntityUpdate(null);
    }

    /**
     * Answers with the entity's id, its version after the update and the given data.
     */
    public Response okForEntityUpdate(Object data) throws Exception {
        Long entityVersion = incrementEntityVersion();
        ModificationResult modificationResult = new ModificationResult(entityVersion, entityId, data);
        return ResponseBuilder.ok(expectedPlanVersion, entityInfo.getPlanVersion(), incrementPlanVersion(), modificationResult);
    }

    private Long incrementEntityVersion() throws Exception {
        if (incrementEntityVersion) {
            return entityPersistence.incrementVersion(entityId);
        }
        return entityInfo.getEntityVersion();
    }

    private Long incrementPlanVersion() throws Exception {
        if (incrementPlanVersion) {
            return planPersistence.incrementPlanVersion(entityInfo.getPlanId());
        }
        return entityInfo.getPlanVersion();
    }
}
