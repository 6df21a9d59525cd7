/*
 * Exposes a single DELETE at /workitems/{id}/team/replanning that resets a work item's replanning
 * team. The path id and the planVersion query parameter become an EntityContext, which is handed
 * to a WorkItemTeamResourceServiceHandler proxy built once in the constructor around an Impl
 * holding the executor and the work item and team persistence.
 */
package com.alnono.roadmap.common.rest.services.workitems.teamresource;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/workitems/{id}/team")
@Component
public class WorkItemTeamService {

    @Autowired
    public WorkItemTeamService(OperationExecutor operationExecutor,
                               SecuredInvocationHandlerFactory handlerFactory,
                               PortfolioWorkItemPersistence workItemPersistence,
                               PortfolioTeamPersistence teamPersistence) {
        // The factory wraps the Impl in a proxy of the handler interface and is also given the
        // work item persistence. Every request goes through this single instance.
        this.handler = handlerFactory.createProxy(WorkItemTeamResourceServiceHandler.class,
                new WorkItemTeamResourceServiceHandler.Impl(operationExecutor, workItemPersistence, teamPersistence),
                workItemPersistence);
    }

    private final WorkItemTeamResourceServiceHandler handler;

    @DELETE
    @Path("/replanning")
    public Response resetReplanningTeam(@PathParam("id") String id,
                                        @QueryParam("planVersion") Long expectedPlanVersion)
            throws Exception {
        // planVersion is null when the query parameter is absent. The two-argument from carries no
        // entity version.
        return handler.resetReplanningTeam(EntityContext.from(id, expectedPlanVersion));
    }

}
