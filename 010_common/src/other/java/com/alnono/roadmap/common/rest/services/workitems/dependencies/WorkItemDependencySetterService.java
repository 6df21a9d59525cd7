/*
 * REST resource that sets several work item dependencies in one POST. An empty or missing body is
 * answered with not-found; otherwise the first dependency's id and the optional planVersion form
 * the EntityContext, and the whole list goes to a secured handler proxy.
 */
package com.alnono.roadmap.common.rest.services.workitems.dependencies;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Path("/workitems/dependencies")
@Component
public class WorkItemDependencySetterService {
    private final WorkItemDependencyServiceHandler handler;

    @Autowired
    public WorkItemDependencySetterService(final SecuredInvocationHandlerFactory handlerFactory, PortfolioWorkItemPersistence
            workItemPersistence) {
        // Uses the same handler type as the per-item dependency resource but builds its own proxy
        // instance.
        handler = handlerFactory.createProxy(WorkItemDependencyServiceHandler.class, new WorkItemDependencyServiceHandler
                .Impl(workItemPersistence), workItemPersistence);
    }

    @POST
    public Response setDependency(@QueryParam("planVersion") Long expectedPlanVersion, RestDependencies
            restDependencies) throws Exception {
        // A null body is answered with not-found rather than reaching the handler.
        if (restDependencies == null) {
            return ResponseBuilder.notFound();
        }

        final List<RestDependency> dependencies = restDependencies.getDependencies();

        if (dependencies == null || dependencies.size() == 0) {
            return ResponseBuilder.notFound();
        }

        // the first dependency's id determines the plan; it is not checked for null here
        String planRelevantId = dependencies.get(0).getId();

        // The whole list is handed over in one call even though only the first entry set the
        // context.
        return handler.setDependency(EntityContext.<String>from(planRelevantId, expectedPlanVersion), dependencies);
    }

}
