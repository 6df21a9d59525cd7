/*
 * Accepts a batch of dependencies by POST and forwards it to the same handler type used by the
 * per-item dependency service. Because the path carries no id, the context is built from the first
 * dependency's id.
 */
package com.alnono.roadmap.common.rest.services.workitems.dependencies;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Rest Service to manage workitems
 */
@Path("/workitems/dependencies")
@Component
public class WorkItemDependencySetterService {

    private final WorkItemDependencyServiceHandler handler;

    @Autowired
    public WorkItemDependencySetterService(SecuredInvocationHandlerFactory handlerFactory, final PortfolioWorkItemPersistence workItemPersistence) {
        // Built the same way as in the per-item service, so the two classes hold separate proxies
        // of one handler type.
        handler = handlerFactory.createProxy(WorkItemDependencyServiceHandler.class, new WorkItemDependencyServiceHandler.Impl(workItemPersistence), workItemPersistence);
    }

    @POST
    public Response setDependency(@QueryParam("planVersion") Long expectedPlanVersion, RestDependencies restDependencies) throws Exception {
        // A missing body and an empty or null list both return not found before the handler is
        // reached, so it never gets an empty batch.
        if (restDependencies == null) {
            return ResponseBuilder.notFound();
        }

        List<RestDependency> dependencies = restDependencies.getDependencies();
        if (dependencies == null || dependencies.size() == 0) {
            return ResponseBuilder.notFound();
        }
        // Only the first entry's id builds the context; for a list [A, B] the context uses A's id
        // while the handler still receives both entries.
        String planRelevantId = dependencies.get(0).getId();
        return handler.setDependency(EntityContext.from(planRelevantId, expectedPlanVersion), dependencies);
    }


}
