/*
 * REST resource for the teams of one plan under /plans/{id}/teams: GET lists them, POST adds the
 * RestTeam in the body, and PUT /rank reorders one team using a RestRank. Every call goes through
 * a proxy from SecuredInvocationHandlerFactory that wraps PlanTeamServiceHandler.Impl. Each
 * endpoint passes the plan id and its expected plan version as an EntityContext.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans/{id}/teams")
@Component
public class PlanTeamService {

    /**
     * Proxy built once in the constructor and reused by every request.
     */
    private final PlanTeamServiceHandler handler;

    @Autowired
    public PlanTeamService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioTeamPersistence teamPersistence) {
        // The third argument is the plan persistence, not the team persistence used by the
        // velocity services, so this proxy is keyed on the plan named in the path. The Impl itself
        // gets the team and work item persistence.
        this.handler = handlerFactory.createProxy(
                PlanTeamServiceHandler.class,
                new PlanTeamServiceHandler.Impl(activeObjectsUtilities, teamPersistence, workItemPersistence),
                planPersistence);
    }

    @GET
    public Response getAllTeams(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // expectedPlanVersion is a boxed Long and may be null when the query parameter is absent.
        return handler.getAllTeams(EntityContext.from(planId, expectedPlanVersion));
    }

    @POST
    public Response addTeamToPlan(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestTeam newTeam) throws Exception {
        return handler.addTeamToPlan(EntityContext.from(planId, expectedPlanVersion), newTeam);
    }

    /**
     * Relative path, so the full route is /plans/{id}/teams/rank, and it still carries the plan id
     * from the class-level path.
     */
    @PUT
    @Path("/rank")
    public Response rankTeam(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank) throws Exception {
        return handler.rankTeam(EntityContext.from(planId, expectedPlanVersion), rank);
    }
}
