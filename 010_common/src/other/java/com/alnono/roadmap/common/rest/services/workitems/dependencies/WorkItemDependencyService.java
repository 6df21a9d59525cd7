/*
 * REST resource for the dependencies of one work item named by the path id. Both endpoints combine
 * that id with the optional planVersion into an EntityContext and delegate to a handler proxy
 * created by the secured invocation handler factory.
 */
package com.alnono.roadmap.common.rest.services.workitems.dependencies;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Path("/workitems/{id}/dependencies")
@Component
public class WorkItemDependencyService {
    private final WorkItemDependencyServiceHandler handler;

    @Autowired
    public WorkItemDependencyService(final SecuredInvocationHandlerFactory handlerFactory, PortfolioWorkItemPersistence
            workItemPersistence) {
        // The proxy wraps the handler implementation and receives the persistence, so each call
        // passes through the factory's invocation handling.
        handler = handlerFactory.createProxy(WorkItemDependencyServiceHandler.class, new WorkItemDependencyServiceHandler
                .Impl(workItemPersistence), workItemPersistence);
    }

    // The path item is passed as the dependent and the dependee query parameter names the other
    // side of the dependency to remove.
    @DELETE
    public Response deleteDependency(@PathParam("id") String dependent, @QueryParam("planVersion") Long
            expectedPlanVersion, @QueryParam("dependee") String dependee) throws Exception {

        return handler.deleteDependency(EntityContext.<String>from(dependent, expectedPlanVersion), dependee);
    }

    // includeDone is forwarded exactly as received, so it is null when the query parameter is
    // missing.
    @GET
    public Response getDependenciesForWorkItem(@QueryParam("planVersion") Long expectedPlanVersion, @QueryParam
            ("includeDone") Boolean includeDone, @PathParam("id") String workItemId) throws Exception {
        return handler.getDependenciesForWorkItem(EntityContext.<String>from(workItemId, expectedPlanVersion),
                includeDone);
    }

}
