/*
 * Exposes per-work-item endpoints under /workitems/{id}/releasestream for three actions: setting a
 * release stream assignment, setting a replanning assignment, and clearing the replanning release.
 * Each endpoint packs the path id and the optional version query parameters into an EntityContext
 * and forwards it to a single WorkItemStreamReleaseServiceHandler proxy. That proxy is built in
 * the constructor the same way as in the bulk service, so both services delegate to the same
 * handler type with separate instances.
 */
package com.alnono.roadmap.common.rest.services.workitems.streamrelease;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/workitems/{id}/releasestream")
@Component
public class WorkItemStreamReleaseService {

    @Autowired
    public WorkItemStreamReleaseService(OperationExecutor operationExecutor,
                                        SecuredInvocationHandlerFactory handlerFactory,
                                        PortfolioWorkItemPersistence workItemPersistence,
                                        PortfolioStreamPersistence streamPersistence) {
        // The handler interface is proxied by the factory around an Impl that owns the executor
        // and both persistences. Controllers never call the Impl directly.
        this.handler = handlerFactory.createProxy(WorkItemStreamReleaseServiceHandler.class,
                new WorkItemStreamReleaseServiceHandler.Impl(operationExecutor, workItemPersistence, streamPersistence),
                workItemPersistence);
    }

    private final WorkItemStreamReleaseServiceHandler handler;

    @PUT
    public Response setStreamReleaseAssignment(@PathParam("id") String workItemId,
                                               @QueryParam("planVersion") Long expectedPlanVersion,
                                               @QueryParam("version") Long expectedEntityVersion,
                                               RestReleaseStreamAssignment assignment) throws Exception {
        // Both version parameters are boxed Longs and arrive as null when omitted.
        // EntityContext.from takes the id, then the entity version, then the plan version, which
        // is the reverse of the query parameter order in this signature, so swapping the arguments
        // would silently check the wrong version.
        return handler.setAssignment(EntityContext.from(workItemId, expectedEntityVersion, expectedPlanVersion), assignment);
    }


    @PUT
    @Path("/replanning")
    public Response setReplanningStreamReleaseAssignment(@PathParam("id") String workItemId,
                                                         @QueryParam("planVersion") Long expectedPlanVersion,
                                                         @QueryParam("version") Long expectedEntityVersion,
                                                         RestReleaseStreamAssignment assignment) throws Exception {
        // This endpoint builds the same context as the plain PUT but routes it to
        // setReplanningAssignment for the /replanning path.
        return handler.setReplanningAssignment(EntityContext.from(workItemId, expectedEntityVersion, expectedPlanVersion), assignment);
    }

    @DELETE
    @Path("/replanning")
    public Response resetReplanningRelease(@PathParam("id") String id,
                                           @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // This call uses the two-argument EntityContext.from with only the plan version, so this
        // call site passes no entity version. The DELETE takes no request body; the handler alone
        // decides what the reset clears.
        return handler.resetReplanningRelease(EntityContext.from(id, expectedPlanVersion));
    }

}
