/*
 * A JAX-RS resource under /workitems and a Spring component that builds on BaseOperationsService
 * for work items. Its constructor wraps WorkItemServiceHandler.Impl in a secured proxy from the
 * factory, and entryGet forwards GET requests through that proxy. transform is overridden to
 * refuse building a single item from an entity. update copies the three date fields from a
 * RestWorkItem onto an IWorkItem and treats -1 as a request to clear a field.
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

    /**
     * Calls go through the proxy created by the secured invocation handler factory, not straight
     * to the Impl.
     */
    private final WorkItemServiceHandler handler;

    @Autowired
    public WorkItemService(SecuredInvocationHandlerFactory iSecuredInvocationHandlerFactory, PortfolioWorkItemPersistence workItemPersistence) {
        super(RestWorkItem.class, workItemPersistence, iSecuredInvocationHandlerFactory);
        // The same work item persistence is given both to the Impl and to the proxy factory.
        this.handler = iSecuredInvocationHandlerFactory.createProxy(WorkItemServiceHandler.class, new WorkItemServiceHandler.Impl(workItemPersistence), workItemPersistence);
    }

    @Override
    protected RestWorkItem transform(IWorkItem entity, boolean includeReplanningData) {
        // Any inherited path that calls transform for a single work item fails with this
        // exception.
        throw new RuntimeException("Construction of single work items via AO Entity not allowed.");
    }

    /**
     * Common fields are copied first, then each date is written only when the source has it or
     * allowNull is true, so with allowNull an absent date is cleared to null.
     */
    protected Response update(RestWorkItem source, IWorkItem target, boolean allowNull) {
        updateCommons(source, target, allowNull);
        // Example: an earliestStart of -1 sets the target to null, 500 sets it to 500, and an
        // absent value with allowNull false leaves the target unchanged.
        if ((source.getEarliestStart().isPresent()) || (allowNull)) {
            Long val = source.getEarliestStart().orNull();
            if (val != null && val == -1L) {
                val = null;
            }
            target.setEarliestStart(val);
        }
        if ((source.getTargetStart().isPresent()) || (allowNull)) {
            Long val = source.getTargetStart().orNull();
            if (val != null && val == -1L) {
                val = null;
            }
            target.setTargetStart(val);
        }
        if ((source.getTargetEnd().isPresent()) || (allowNull)) {
            Long val = source.getTargetEnd().orNull();
            if (val != null && val == -1L) {
                val = null;
            }
            target.setTargetEnd(val);
        }
        // Always returns null.
        return null;
    }

    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String workItemId, @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("replanning") Boolean replanning) throws Exception {
        // A missing replanning parameter becomes false, and the expected plan version, which may
        // be null, goes into the entity context.
        return handler.entryGet(EntityContext.<IWorkItem>from(workItemId, expectedPlanVersion), Optional.fromNullable(replanning).or(false));
    }
}
