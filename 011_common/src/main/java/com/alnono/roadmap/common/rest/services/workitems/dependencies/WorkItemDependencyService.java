/*
 * Exposes read and delete of dependencies for one work item, named by the path id. Each call packs
 * that id with the optional planVersion into an EntityContext before forwarding to a proxied
 * WorkItemDependencyServiceHandler. The same work item persistence object goes both into the Impl
 * and to the proxy factory.
 */
package com.alnono.roadmap.common.rest.services.workitems.dependencies;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Rest Service to manage workitems
 */
@Path("/workitems/{id}/dependencies")
@Component
public class WorkItemDependencyService {

    private final WorkItemDependencyServiceHandler handler;

    @Autowired
    public WorkItemDependencyService(SecuredInvocationHandlerFactory handlerFactory, final PortfolioWorkItemPersistence workItemPersistence) {
        handler = handlerFactory.createProxy(WorkItemDependencyServiceHandler.class, new WorkItemDependencyServiceHandler.Impl(workItemPersistence), workItemPersistence);
    }


    /**
     * The path id is the dependent side of the link; the dependee arrives as a query parameter and
     * is passed beside the context, not inside it.
     */
    @DELETE
    public Response deleteDependency(@PathParam("id") String dependent, @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("dependee") String dependee) throws Exception {
        return handler.deleteDependency(EntityContext.from(dependent, expectedPlanVersion), dependee);
    }

    /**
     * includeDone is a boxed Boolean, so omitting it passes null to the handler rather than false.
     */
    @GET
    public Response getDependenciesForWorkItem(@QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("includeDone") Boolean includeDone, @PathParam("id") String workItemId) throws Exception {
        return handler.getDependenciesForWorkItem(EntityContext.from(workItemId, expectedPlanVersion), includeDone);
    }

}
