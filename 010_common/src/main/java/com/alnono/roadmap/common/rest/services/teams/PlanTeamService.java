/*
 * Exposes the teams of a plan over JAX-RS under /plans/{id}/teams, accepting JSON and answering in
 * JSON or XML. Each endpoint wraps the plan id from the path and the optional planVersion query
 * value in an EntityContext and forwards it to a handler proxy built once in the constructor. The
 * resource class itself holds no logic beyond that translation.
 */
package com.alnono.roadmap.common.rest.services.teams;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_XML;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({ APPLICATION_JSON })
@Produces({ APPLICATION_JSON, APPLICATION_XML })
@Path("/plans/{id}/teams")
@Component
public class PlanTeamService {

    // Proxy returned by the secured invocation factory around PlanTeamServiceHandler.Impl; every
    // endpoint calls through it rather than calling the implementation directly.
    private final PlanTeamServiceHandler handler;

    @Autowired
    public PlanTeamService(final SecuredInvocationHandlerFactory handlerFactory,
            final ActiveObjectsUtilities activeObjectsUtilities, final PortfolioPlanPersistence planPersistence,
            final PortfolioWorkItemPersistence workItemPersistence, final PortfolioTeamPersistence teamPersistence) {
        // The implementation receives the persistence objects it works with, while planPersistence
        // goes to the factory itself rather than to Impl.
        this.handler = handlerFactory.createProxy(PlanTeamServiceHandler.class,
                new PlanTeamServiceHandler.Impl(activeObjectsUtilities, teamPersistence, workItemPersistence), planPersistence);
    }

    @GET
    public Response getAllTeams(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.getAllTeams(EntityContext.from(planId, expectedPlanVersion));
    }

    @POST
    public Response addTeamToPlan(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestTeam newTeam) throws Exception {
        return handler.addTeamToPlan(EntityContext.from(planId, expectedPlanVersion), newTeam);
    }

    @PUT
    @Path("/rank")
    public Response rankTeam(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank) throws Exception {
        return handler.rankTeam(EntityContext.from(planId, expectedPlanVersion), rank);
    }
}
