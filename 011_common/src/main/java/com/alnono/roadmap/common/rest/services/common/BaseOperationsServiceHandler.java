/*
 * Defines shared get, delete and update handling for REST entities, parameterised by the persisted
 * entity interface and its REST form. Callers supply an EntityContext that holds the target entity
 * or id and builds the response, plus a function that does the entity-specific conversion or
 * update. Each interface method carries an access annotation describing the plan authorization it
 * needs. Impl uses the injected persistence only for delete and update, while get relies solely on
 * the context and transform function.
 */
package com.alnono.roadmap.common.rest.services.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;

import javax.ws.rs.core.Response;

public interface BaseOperationsServiceHandler<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> {

    @AuthorizedPlanReadAccess(entityNeeded = true)
    Response entryGet(EntityContext<TEntityInterface> entityContext, boolean includeReplanning, boolean replanningAware, TransformEntityFunction<TEntityInterface, TRestEntity> func) throws Exception;

    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response entryDelete(EntityContext<TEntityInterface> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true)
    Response update(EntityContext<TEntityInterface> entityContext, TRestEntity restEntity, boolean updateNullValues, UpdateEntityFunction<TEntityInterface, TRestEntity> func) throws Exception;

    /**
     * Converts a stored entity into its REST form, with includeReplanning controlling whether
     * replanning data is included.
     */
    interface TransformEntityFunction<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> {
        TRestEntity transform(TEntityInterface entity, boolean includeReplanning);
    }

    /**
     * Copies values from the REST entity onto the target; returning a non-null Response aborts the
     * update and is sent as is.
     */
    interface UpdateEntityFunction<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> {
        Response apply(TRestEntity restEntity, TEntityInterface target, boolean updateNullValues);
    }

    class Impl<TEntityInterface extends IIdentifiable, TRestEntity extends TEntityInterface> implements BaseOperationsServiceHandler<TEntityInterface, TRestEntity> {

        private final IEntityPersistence<TEntityInterface> persistence;

        public Impl(IEntityPersistence<TEntityInterface> persistence) {
            this.persistence = persistence;
        }

        @Override
        public Response entryGet(EntityContext<TEntityInterface> entityContext, boolean includeReplanning, boolean replanningAware, BaseOperationsServiceHandler.TransformEntityFunction<TEntityInterface, TRestEntity> func) throws Exception {
            TRestEntity restEntity = func.transform(entityContext.getEntity(), includeReplanning);
            if (replanningAware && !includeReplanning) {
                ((IReplanningAware) restEntity).nullifyReplanningData();
            }

            return entityContext.ok(restEntity);
        }

        @Override
        public Response entryDelete(EntityContext<TEntityInterface> entityContext) throws Exception {
            persistence.delete(entityContext.getEntityId(), false);
            return entityContext.ok();
        }

        @Override
        public Response update(EntityContext<TEntityInterface> entityContext, TRestEntity restEntity, boolean updateNullValues, BaseOperationsServiceHandler.UpdateEntityFunction<TEntityInterface, TRestEntity> func) throws Exception {
            Response updateResponse = func.apply(restEntity, entityContext.getEntity(), updateNullValues);
            if (updateResponse != null) {
                return updateResponse;
            }

            persistence.persist(entityContext.getEntity(), false);
            return entityContext.okForEntityUpdate();
        }
    }
}
