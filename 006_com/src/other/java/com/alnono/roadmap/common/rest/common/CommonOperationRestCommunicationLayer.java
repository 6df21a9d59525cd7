/*
 * Provides generic REST endpoints to read, fully update, patch and delete one persisted entity by
 * id, and leaves entity-specific conversion to subclasses. Each write request loads the entity's
 * plan info and the stored entity, answers a missing one with a bad request, checks the client's
 * version against the stored version, and applies the change. It then increments the plan's
 * version so the response can carry the new plan version. Subclasses supply transform and the
 * field-copying update, and can override the protected hooks for enrichment, delete-result data
 * and the delete itself.
 */
package com.alnono.roadmap.common.rest.common;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.VersionConflictException;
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
import javax.ws.rs.core.Response;

/**
 * a common super class for entity rest layers (operation layers).
 */
@Consumes("application/json")
@Produces({"application/json", "application/xml"})
public abstract class CommonOperationRestCommunicationLayer<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> extends CommonRestService {

    // Entity interface used to look up the matching persistence for every read, write and
    // plan-info lookup.
    private final Class<TEntityInterface> entityClazz;
    // Decided once from the rest class in the constructor; GET relies on it before casting the
    // rest entity to IReplanningAware.
    private final boolean replanningAware;

    /**
     * main constructor.
     * The rest entity class is given explicitly so the layer can tell whether it carries replanning data.
     *
     * @param restClazz        the concrete rest entity class used to supply information
     * @param entityClazz      the concrete entity class to provide information about
     */
    protected CommonOperationRestCommunicationLayer(Class<TRestEntity> restClazz, Class<TEntityInterface> entityClazz) {
        this.entityClazz = entityClazz;
        this.replanningAware = IReplanningAware.class.isAssignableFrom(restClazz);
    }

    /**
     * creates the rest entity to be sent for a given persistence-level entity.
     */
    protected abstract TRestEntity transform(TEntityInterface entity, boolean replanning);

    /**
     * basis for the patch operation, i.e. puts the data from the rest-entity into a previously found persistence-level-entity for updating.
     */
    protected abstract Response update(TRestEntity restEntity, TEntityInterface dbEntity, boolean updateNullValues);

    // Hook called on the transformed entity before a GET response is built; the default leaves the
    // entity unchanged.
    protected void enrichForSending(TRestEntity entity) {
        // do nothing
    }

    /**
     * override this, i.e. for entities needing loading data from invoked entities (as they might get deleted)
     *
     * @param itemBeforeDeletion the entity in the version as in the database immediately before deletion. note: unsaved changes from the given REST request are not applied!
     */
    protected TEntityInterface extractEntityInformationForDeleteResult(TEntityInterface itemBeforeDeletion) throws Exception {
        return itemBeforeDeletion;
    }

    /**
     * helps building return objects for deletion. please note that {@link #extractEntityInformationForDeleteResult(IIdentifiable)} extracts the exact data the rest will be constructed from.
     */
    protected ModificationResult buildDeleteResponse(String planId, TEntityInterface extractedInformation) throws Exception {
        // The default delete result carries only nulls; subclasses override it to report what the
        // deletion affected.
        return new ModificationResult(
                null,
                null,
                null);
    }

    // Returns one entity; a missing plan info and a missing entity both yield a bad request with
    // the not-found message.
    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion,
            @QueryParam("replanning") Boolean replanning) throws Exception {

        PlanInfo planInfo = Context.getPersistenceLayer().getEntityPersistence(entityClazz).getPlanInfo(id);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        TEntityInterface entity = get(id);

        if (entity == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // A missing replanning query parameter counts as false.
        TRestEntity restEntity = transform(entity, replanning != null ? replanning : false);

        enrichForSending(restEntity);

        // For replanning-aware entities, replanning data is cleared after enrichment unless the
        // client sent replanning=true, so a null or false flag sends the entity without it.
        if (replanningAware && (replanning == null || !replanning)) {
            ((IReplanningAware) restEntity).nullifyReplanningData();
        }

        // The builder gets both the plan version the client expected and the current one, and the
        // current version is reported because a read changes nothing.
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), restEntity);
    }


    // Full update, passing updateNullValues as true; the patch endpoint below passes false, and
    // both share the same version check and persistence flow.
    @PUT
    @Path("{id}")
    public Response entryPut(@PathParam("id") final String id, @QueryParam("planVersion") final String expectedPlanVersion, final TRestEntity restEntity) throws Exception {
        return update(id, expectedPlanVersion, restEntity, true);
    }

    @POST
    @Path("{id}/patch")
    public Response entryPatchWithPost(@PathParam("id") final String id, @QueryParam("planVersion") final String expectedPlanVersion, final TRestEntity restEntity) throws Exception {
        return update(id, expectedPlanVersion, restEntity, false);
    }

    // Deletes an entity only if the version query parameter matches its stored version; a missing
    // or non-numeric version is treated as a conflict.
    @DELETE
    @Path("{id}")
    public Response entryDelete(@PathParam("id") String id, @QueryParam("version") String version, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().getEntityPersistence(entityClazz).getPlanInfo(id);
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

        // The data for the result is extracted before deletion, since related entities may be gone
        // afterwards.
        TEntityInterface extractedInfo = extractEntityInformationForDeleteResult(entity);

        // The plan version is incremented only when the deletion reports success; a false result
        // gives a plain bad request and leaves the plan version untouched.
        if (deleteInternal(id, entity)) {
            Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

            ModificationResult deletionResult = buildDeleteResponse(planInfoOnRequestStart.getId(), extractedInfo);

            // The client's expected plan version is compared against the version at request start,
            // while the response reports the version after the increment.
            return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, deletionResult);
        } else
            return ResponseBuilder.badRequest();
    }

    // Override point for deletions that need the loaded entity; the default deletes by id alone.
    protected boolean deleteInternal(String id, TEntityInterface entity) throws Exception {
        return delete(id);
    }

    protected TEntityInterface get(String id) throws PersistenceException {
        return data().getEntityPersistence(entityClazz).get(id);
    }

    protected TEntityInterface persist(TEntityInterface entity) throws PersistenceException {
        return data().getEntityPersistence(entityClazz).persist(entity);
    }

    protected List<TEntityInterface> list() throws PersistenceException {
        return data().getEntityPersistence(entityClazz).list();
    }

    protected boolean delete(String id) throws PersistenceException {
        return data().getEntityPersistence(entityClazz).delete(id, false);
    }

    protected IEntityPersistence<TEntityInterface> persistence() throws PersistenceException {
        return data().getEntityPersistence(entityClazz);
    }

    // Shared flow of PUT and patch: look up the plan info and the stored entity, check the version
    // carried in the request body, let the subclass copy fields, then persist and bump the plan
    // version.
    protected Response update(String id, String expectedPlanVersion, TRestEntity restEntity, boolean updateNullValues) throws Exception {
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().getEntityPersistence(entityClazz).getPlanInfo(id);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        TEntityInterface dbEntity = get(id);

        if (dbEntity == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        try {
            assertVersionIntegrity(restEntity, dbEntity);
        } catch (VersionConflictException ex) {
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict", ex.getMessage()));
        }

        // A non-null response from the subclass is returned at once, and nothing is persisted or
        // incremented.
        Response updateResponse = update(restEntity, dbEntity, updateNullValues);

        if (updateResponse != null) {
            return updateResponse;
        }

        // The modification result carries the persisted entity, not the request body.
        dbEntity = persist(dbEntity);

        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, new ModificationResult(dbEntity));
    }

    // Checks a version given as text. Null or unparsable text throws a conflict with no client
    // version; for example "3" against stored version 4 throws a conflict reporting 3 and 4, while
    // "4" passes.
    protected void assertVersionIntegrity(String strVersion, TEntityInterface dbEntity) throws PersistenceException {
        if (strVersion == null) {
            throw new VersionConflictException(entityClazz, null, dbEntity.getVersion());
        }

        Long version;

        try {
            version = Long.parseLong(strVersion);

        } catch (Exception ex) {
            throw new VersionConflictException(entityClazz, null, dbEntity.getVersion());
        }

        if (dbEntity != null && !Objects.equal(version, dbEntity.getVersion())) {
            throw new VersionConflictException(entityClazz, version, dbEntity.getVersion());
        }
    }

    // Body-version check used by updates; a null stored entity skips the check, and equal
    // versions, including both null, pass.
    protected void assertVersionIntegrity(TEntityInterface entity, TEntityInterface dbEntity) throws PersistenceException {
        if (dbEntity != null && !Objects.equal(entity.getVersion(), dbEntity.getVersion())) {
            throw new VersionConflictException(entityClazz, entity.getVersion(), dbEntity.getVersion());
        }
    }

    protected static <TRestEntity, TEntityInterface> TRestEntity transferEntity(Class<TRestEntity> restClazz, Class<TEntityInterface> entityClazz, TEntityInterface entity) {
        return transferEntity(restClazz, entityClazz, entity, null);
    }

    // Returns the entity itself when it already is a rest entity. Otherwise it calls a public
    // constructor of the rest class by reflection, taking the entity interface and, if given, a
    // second argument whose declared type must equal the extra argument's runtime class. Lookup
    // and construction failures are rethrown unchecked.
    protected static <TRestEntity, TEntityInterface> TRestEntity transferEntity(Class<TRestEntity> restClazz, Class<TEntityInterface> entityClazz, TEntityInterface entity, Object additionalParameter) {
        try {
            if (restClazz.isInstance(entity)) {
                return (TRestEntity) entity;
            } else {
                if (additionalParameter != null) {
                    return restClazz.getConstructor(entityClazz, additionalParameter.getClass()).newInstance(entity, additionalParameter);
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

    /**
     * helper method for common-patching of the entity standard elements
     */
    protected void updateCommons(TRestEntity source, TEntityInterface target, boolean allowNull) {
        // Title and details are copied only for describable sources, and the target is cast to
        // describable as well. With allowNull false a null source value keeps the target's value;
        // with true it is copied, so a null title clears the stored one.
        if (source instanceof IDescribable) {
            IDescribable describableSource = (IDescribable) source;
            IDescribable describableTarget = (IDescribable) target;

            if (allowNull || describableSource.getDetails() != null) {
                describableTarget.setDetails(describableSource.getDetails());
            }

            if (allowNull || describableSource.getTitle() != null) {
                describableTarget.setTitle(describableSource.getTitle());
            }
        }
    }
}
