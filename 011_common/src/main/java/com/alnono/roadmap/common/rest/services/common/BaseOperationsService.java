package com.alnono.roadmap.common.rest.services.common;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;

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
 * The get, update and delete endpoints of one entity type, served through the secured
 * {@link BaseOperationsServiceHandler}. Subclasses say how an entity becomes its REST form and how
 * a REST form is written onto an entity.
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public abstract class BaseOperationsService<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> {

    private final BaseOperationsServiceHandler<TEntityInterface, TRestEntity> baseHandler;
    private final boolean replanningAware;

    private final BaseOperationsServiceHandler.TransformEntityFunction<TEntityInterface, TRestEntity> transformFunction = new BaseOperationsServiceHandler.TransformEntityFunction<TEntityInterface, TRestEntity>() {
        @Override
        public TRestEntity transform(TEntityInterface entity, boolean includeReplanning) {
            return BaseOperationsService.this.transform(entity, includeReplanning);
        }
    };

    private final BaseOperationsServiceHandler.UpdateEntityFunction<TEntityInterface, TRestEntity> updateFunction = new BaseOperationsServiceHandler.UpdateEntityFunction<TEntityInterface, TRestEntity>() {
        @Override
        public Response apply(TRestEntity restEntity, TEntityInterface target, boolean updateNullValues) {
            return BaseOperationsService.this.update(restEntity, target, updateNullValues);
        }
    };

    @SuppressWarnings("unchecked")
    protected BaseOperationsService(Class<TRestEntity> restClazz, IEntityPersistence<TEntityInterface> persistence, SecuredInvocationHandlerFactory handlerFactory) {
        this.replanningAware = IReplanningAware.class.isAssignableFrom(restClazz);
        this.baseHandler = handlerFactory.createProxy(BaseOperationsServiceHandler.class, new BaseOperationsServiceHandler.Impl<TEntityInterface, TRestEntity>(persistence), persistence);
    }

    /**
     * Builds the REST form of an entity.
     */
    protected abstract TRestEntity transform(TEntityInterface entity, boolean includeReplanning);

    /**
     * Writes the REST form onto the entity; with propagateNull a null field clears the entity's
     * value. Returns a response to answer with instead of storing, or null to store.
     */
    protected abstract Response update(TRestEntity source, TEntityInterface target, boolean propagateNull);

    /**
     * Writes title and details of a describable REST form onto the entity (with allowNull, a
     * null clears the value). Always returns null, so it can end an update.
     */
    protected Response updateCommons(TRestEntity source, TEntityInterface target, boolean allowNull) {
        if (source instanceof IDescribable) {
            IDescribable from = (IDescribable) source;
            IDescribable to = (IDescribable) target;

            if (allowNull || from.getDetails() != null) {
                to.setDetails(from.getDetails());
            }

            if (allowNull || from.getTitle() != null) {
                to.setTitle(from.getTitle());
            }
        }
        return null;
    }

    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion, @QueryParam("replanning") Boolean replanning) throws Exception {
        return baseHandler.entryGet(EntityContext.<TEntityInterface> from(id, planVersion), Optional.fromNullable(replanning).or(false), replanningAware, transformFunction);
    }

    @PUT
    @Path("{id}")
    public Response entryPut(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion, TRestEntity entity) throws Exception {
        return baseHandler.update(EntityContext.<TEntityInterface> from(id, entity.getVersion(), planVersion), entity, true, updateFunction);
    }

    @POST
    @Path("{id}/patch")
    public Response entryPatchWithPost(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion, TRestEntity entity) throws Exception {
        return baseHandler.update(EntityContext.<TEntityInterface> from(id, entity.getVersion(), planVersion), entity, false, updateFunction);
    }

    @DELETE
    @Path("{id}")
    public Response entryDelete(@PathParam("id") String id, @QueryParam("version") Long version, @QueryParam("planVersion") Long planVersion) throws Exception {
        return baseHandler.entryDelete(EntityContext.<TEntityInterface> from(id, version, planVersion));
    }
}
