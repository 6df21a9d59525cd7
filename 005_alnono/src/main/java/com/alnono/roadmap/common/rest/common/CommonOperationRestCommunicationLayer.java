/*
 * Serves GET, full PUT, patch-by-POST and DELETE of a single entity by id over JAX-RS, converting
 * between persistence entities and REST entities through the subclass hooks transform and update.
 * Each handler first resolves the entity's plan info, which also runs the plan permission check,
 * then loads the entity, and answers 400 with an entity-not-found message if either is missing.
 * Writes then compare optimistic versions and answer 409 on a mismatch, before persisting or
 * deleting and incrementing the plan version. Responses carry the plan version and flag whether
 * the client's expected plan version differed from the one seen at request start. The only shared
 * state is the entity class and the replanning flag fixed in the constructor.
 */
package com.alnono.roadmap.common.rest.common;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.VersionConflictException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Provides a common implementation for the standard operations of a marshalling layer between the persistence layer
 * and REST-based access to single entities. If the rest entity is IReplanningAware, its replanning data is removed
 * unless replanning is requested.
 * 
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public abstract class CommonOperationRestCommunicationLayer<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> extends CommonRestService {

    // Selects the entity persistence for every lookup, persist, list and delete in this class, and
    // names the type in version conflicts.
    private final Class<TEntityInterface> entityClazz;
    // Derived once from the REST class rather than from each instance, which is why entryGet can
    // cast any transformed entity to IReplanningAware without an instanceof check.
    private final boolean replanningAware;

    protected CommonOperationRestCommunicationLayer(Class<TRestEntity> restClazz, Class<TEntityInterface> entityClazz) {
        this.entityClazz = entityClazz;
        this.replanningAware = IReplanningAware.class.isAssignableFrom(restClazz);
    }

    /**
     * Transforms an entity to a rest entity. The replanning flag suggests if replanning data should be transmitted or
     * not.
     */
    protected abstract TRestEntity transform(TEntityInterface entity, boolean replanning);

    /**
     * Updates the target entity from the rest entity.
     */
    protected abstract void update(TRestEntity source, TEntityInterface target, boolean allowNull);

    /**
     * Enrichment method that can be overridden to enable specific information required by the client.
     */
    protected void enrichForSending(TRestEntity restEntity) {};

    /**
     * Method that returns the entity information that should be returned in a delete result for an entity, before
     * deleting it. Defaults to the same entities.
     */
    protected TEntityInterface extractEntityInformationForDeleteResult(TEntityInterface itemBeforeDeletion)
            throws Exception {
        // Runs before deleteInternal, so an override sees the entity as it was stored, and
        // whatever it returns is passed on to buildDeleteResponse.
        return itemBeforeDeletion;
    };

    /**
     * Method that builds the delete response for an entity, based on the required extra information for an deleted
     * item.
     */
    protected ModificationResult buildDeleteResponse(String planId, TEntityInterface extractedInformation)
            throws Exception {
        // simply return an empty modification result to signalize it was deleted.
        return new ModificationResult(null, null, null);
    }

    // The response reports the unchanged plan version from request start, because reads never
    // increment it.
    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion,
            @QueryParam("replanning") Boolean replanning) throws Exception {
        // Returns null both for an unknown id and when the persistence has no entity info for it;
        // in either case this answers 400 before the entity itself is loaded.
        PlanInfo planInfo = getPlanInfo(Context.getPersistenceLayer().getEntityPersistence(this.entityClazz), id);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        TEntityInterface entity = get(id);
        if (entity == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // A missing replanning query parameter counts as false, both here and in the nullify check
        // below.
        TRestEntity restEntity = transform(entity, (replanning != null) ? replanning : false);
        enrichForSending(restEntity);

        // Replanning data is stripped after enrichment, so anything enrichForSending adds to it is
        // dropped unless replanning=true was requested.
        if (this.replanningAware && (replanning == null || !replanning)) {
            ((IReplanningAware) restEntity).nullifyReplanningData();
        }

        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(),
                restEntity);
    }

    // allowNull true gives replace semantics: null fields in the body may overwrite stored values,
    // as updateCommons does for title and details.
    @PUT
    @Path("{id}")
    public Response entryPut(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion,
            TRestEntity entity) throws Exception {
        return update(id, expectedPlanVersion, entity, true);
    }

    // allowNull false gives patch semantics: null fields in the body leave stored values
    // untouched.
    @POST
    @Path("{id}/patch")
    public Response entryPatchWithPost(@PathParam("id") String id,
            @QueryParam("planVersion") String expectedPlanVersion, TRestEntity entity) throws Exception {
        return update(id, expectedPlanVersion, entity, false);
    }

    // The entity version comes from the version query parameter; if it is absent or not a number,
    // the request ends in 409 rather than 400.
    @DELETE
    @Path("{id}")
    public Response entryDelete(@PathParam("id") String id, @QueryParam("version") String version, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {
        PlanInfo planInfoOnRequestStart = getPlanInfo(Context.getPersistenceLayer().getEntityPersistence(this.entityClazz),
                id);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        TEntityInterface entity = get(id);
        if (entity == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        try {
            assertVersionIntegrity(version, entity);
        } catch (VersionConflictException ex) {
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict", ex.getMessage()));
        }

        // Extracted before the delete so the delete result can describe an entity that may no
        // longer be loadable afterwards.
        TEntityInterface extractedInfo = extractEntityInformationForDeleteResult(entity);
        // If deleteInternal returns false, the response is a bodiless 400 and the plan version is
        // not incremented.
        if (deleteInternal(id, entity)) {
            Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
                    .incrementPlanVersion(planInfoOnRequestStart.getId());
            ModificationResult deletionResult = buildDeleteResponse(planInfoOnRequestStart.getId(), extractedInfo);
            // The conflict flag compares the client's expected version with the version at request
            // start, while the body carries the incremented version.
            return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
                    planVersionOnRequestEnd, deletionResult);
        } else {
            return ResponseBuilder.badRequest();
        }
    }

    /**
     * Override to customize the way entities are deleted.
     */
    protected boolean deleteInternal(String id, TEntityInterface entity) throws Exception {
        return delete(id);
    }

    // These helpers all resolve the persistence through data() with entityClazz, so subclasses can
    // reach the same store without repeating the class.
    protected TEntityInterface get(String id) throws PersistenceException {
        return data().getEntityPersistence(this.entityClazz).get(id);
    }

    protected TEntityInterface persist(TEntityInterface item) throws PersistenceException {
        return data().getEntityPersistence(this.entityClazz).persist(item);
    }

    protected List<TEntityInterface> list() throws PersistenceException {
        return data().getEntityPersistence(this.entityClazz).list();
    }

    protected boolean delete(String id) throws PersistenceException {
        return data().getEntityPersistence(this.entityClazz).delete(id, false);
    }

    protected IEntityPersistence<TEntityInterface> persistence() throws PersistenceException {
        return data().getEntityPersistence(this.entityClazz);
    }

    // Order matters: plan lookup (with permission check), load, version check, field copy,
    // persist, then plan increment; a version conflict returns 409 before anything is modified.
    protected Response update(String id, String expectedPlanVersion, TRestEntity entity, boolean allowNull)
            throws Exception {
        PlanInfo planInfoOnRequestStart = getPlanInfo(Context.getPersistenceLayer().getEntityPersistence(this.entityClazz),
                id);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        TEntityInterface dbEntity = get(id);
        if (dbEntity == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        try {
            // Compares the version carried in the request body with the stored one; both being
            // null counts as equal under Objects.equal.
            assertVersionIntegrity(entity, dbEntity);
        } catch (VersionConflictException ex) {
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict", ex.getMessage()));
        }

        update(entity, dbEntity, allowNull);
        // The returned instance replaces dbEntity, so the ModificationResult reflects what persist
        // produced, such as a new version.
        dbEntity = persist(dbEntity);

        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
                .incrementPlanVersion(planInfoOnRequestStart.getId());
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
                planVersionOnRequestEnd, new ModificationResult(dbEntity));
    }

    // A null or unparsable string becomes a conflict with expected version null; for example, "5"
    // against a stored 5 passes, while "5" against a stored 6 throws a conflict carrying 5 and 6.
    protected void assertVersionIntegrity(String strVersion, TEntityInterface dbEntity) throws PersistenceException {
        if (strVersion == null) {
            throw new VersionConflictException(this.entityClazz, null, dbEntity.getVersion());
        }

        Long version = null;
        try {
            version = Long.parseLong(strVersion);
        } catch (Exception ex) {
            throw new VersionConflictException(this.entityClazz, null, dbEntity.getVersion());
        }

        if (dbEntity != null) {
            if (!Objects.equal(version, dbEntity.getVersion())) {
                throw new VersionConflictException(entityClazz, version, dbEntity.getVersion());
            }
        }
    }

    // A body without a version passes only when the stored version is also null; a null dbEntity
    // skips the check.
    protected void assertVersionIntegrity(TEntityInterface entity, TEntityInterface dbEntity) throws PersistenceException {
        if (dbEntity != null) {
            if (!Objects.equal(entity.getVersion(), dbEntity.getVersion())) {
                throw new VersionConflictException(entityClazz, entity.getVersion(), dbEntity.getVersion());
            }
        }
    }

    protected static <TRestEntity, TEntityInterface> TRestEntity transferEntity(Class<TRestEntity> restClazz,
            Class<TEntityInterface> entityClazz, TEntityInterface entity) {
        return transferEntity(restClazz, entityClazz, entity, null);
    }

    // If the entity already is a restClazz instance, it is returned as is. Otherwise a public
    // constructor is looked up by exact parameter types, so the runtime class of
    // additionalParameter must match the declared parameter type. Reflection failures surface as
    // RuntimeException.
    protected static <TRestEntity, TEntityInterface> TRestEntity transferEntity(Class<TRestEntity> restClazz,
            Class<TEntityInterface> entityClazz, TEntityInterface entity, Object additionalParameter) {
        try {
            if (restClazz.isInstance(entity)) {
                return (TRestEntity) entity;
            } else {
                if (additionalParameter != null) {
                    return restClazz.getConstructor(entityClazz, additionalParameter.getClass()).newInstance(entity,
                            additionalParameter);
                } else {
                    return restClazz.getConstructor(entityClazz).newInstance(entity);
                }
            }
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException("Missing Rest-from-entity-interface constructor.", ex);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to init Rest-from-entity-interface.", ex);
        }
    }

    // Applies only when the source is IDescribable, and assumes the target is too. With allowNull
    // false, null title or details in the source are skipped, so a patch keeps the stored values.
    protected void updateCommons(TRestEntity source, TEntityInterface target, boolean allowNull) {
        if (source instanceof IDescribable) {
            IDescribable d1 = (IDescribable) source;
            IDescribable d2 = (IDescribable) target;

            if (allowNull || d1.getDetails() != null) {
                d2.setDetails(d1.getDetails());
            }

            if (allowNull || d1.getTitle() != null) {
                d2.setTitle(d1.getTitle());
            }
        }
    }

    /**
     * The plan of an entity and its version, null when no entity has the id. The permission check
     * runs only when plan info was found.
     */
    public static PlanInfo getPlanInfo(IEntityPersistence<?> persistence, String id) throws Exception {
        EntityInfo info = persistence.getEntityInfo(id);
        if (info == null) {
            return null;
        }
        // Runs only after the entity info was found, and before any handler above loads the
        // entity.
        PermissionUtil.checkPlanPermissions(info.getPlanId());
        return new PlanInfo(info.getPlanId(), info.getPlanVersion());
    }
}
