/*
 * REST resource under /workitems that reuses the generic operations of BaseOperationsService for
 * work items and routes single-item GET through a handler proxy built by the secured invocation
 * handler factory. update copies the shared fields and then three date fields, treating -1 as a
 * request to clear a value, while transform rejects building a single item from an entity.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/workitems")
@Component
public class WorkItemService extends BaseOperationsService<IWorkItem, RestWorkItem> {

    private final WorkItemServiceHandler handler;

    @Autowired
    public WorkItemService(final SecuredInvocationHandlerFactory handlerFactory, PortfolioWorkItemPersistence
            workItemPersistence) {
        super(RestWorkItem.class, workItemPersistence, handlerFactory);

        // The handler implementation is wrapped in a proxy from the factory, which also receives
        // the persistence so calls made through it go through the factory's invocation handling.
        handler = handlerFactory.createProxy(WorkItemServiceHandler.class, new WorkItemServiceHandler.Impl
                (workItemPersistence), workItemPersistence);
    }

    @Override
    protected RestWorkItem transform(IWorkItem entity, boolean includeReplanningData) {
        // Always throws, so any base-class path that needs this conversion fails at runtime.
        throw new RuntimeException("Construction of single work items via AO Entity not allowed.");
    }

    /**
     * With allowNull false, absent fields leave the target unchanged; with allowNull true, absent
     * fields are written as null. A value of -1 is stored as null, so earliestStart -1 clears the
     * field. Earliest start is a plain Long, whereas target start and end arrive as Optional.
     * Always returns null.
     */
    @Override
    protected Response update(RestWorkItem source, IWorkItem target, boolean allowNull) {
        updateCommons(source, target, allowNull);

        if (source.getEarliestStart() != null || allowNull) {
            Long val = source.getEarliestStart();

            if (val == null || val == -1) {
                val = null;
            }

            target.setEarliestStart(val);
        }

        if (source.getTargetStart().isPresent() || allowNull) {
            Long val = source.getTargetStart().orNull();

            if (val == null || val == -1) {
                val = null;
            }

            target.setTargetStart(val);
        }

        if (source.getTargetEnd().isPresent() || allowNull) {
            Long val = source.getTargetEnd().orNull();

            if (val == null || val == -1) {
                val = null;
            }

            target.setTargetEnd(val);
        }

        return null;
    }

    @Override
    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                             @QueryParam("replanning") Boolean replanning) throws Exception {
        // A missing replanning query parameter is treated as false; the id and optional
        // planVersion are combined into the EntityContext.
        return handler.entryGet(EntityContext.<String>from(id, expectedPlanVersion), Optional.fromNullable
                (replanning).or(false));
    }
}
