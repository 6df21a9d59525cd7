/*
 * Exposes REST endpoints under /plans/{id}/stages that list a plan's stages, add a stage and rank
 * one. Each endpoint packs the plan id from the path and the optional planVersion query value into
 * an EntityContext. It then hands that context, with any request body, to a handler. The handler
 * is a proxy that SecuredInvocationHandlerFactory builds around PlanStageServiceHandler.Impl, so
 * every call passes through that proxy rather than reaching the Impl directly.
 */
package com.alnono.roadmap.common.rest.services.stages;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans/{id}/stages")
@Component
public class PlanStageService {

    /**
     * Built once in the constructor and shared by all three endpoints.
     */
    private final PlanStageServiceHandler handler;

    @Autowired
    public PlanStageService(final SecuredInvocationHandlerFactory handlerFactory,
                            final ActiveObjectsUtilities activeObjectsUtilities,
                            final PortfolioPlanPersistence planPersistence,
                            final PortfolioWorkItemPersistence workItemPersistence,
                            final PortfolioStagePersistence stagePersistence) {
        // The Impl gets the ActiveObjects utilities and the stage and work item persistence, while
        // plan persistence goes only to the factory, next to the Impl it wraps.
        handler = handlerFactory.createProxy(PlanStageServiceHandler.class,
                new PlanStageServiceHandler.Impl(activeObjectsUtilities, stagePersistence, workItemPersistence),
                planPersistence);
    }

    @GET
    public Response getAllStages(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // A request without planVersion yields a null Long here, which is passed on into the
        // context as is.
        return handler.getAllStages(EntityContext.from(planId, expectedPlanVersion));
    }

    @POST
    public Response addStageToPlan(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestStage newStage) throws Exception {
        // newStage is the request body, read as a RestStage.
        return handler.addStageToPlan(EntityContext.from(planId, expectedPlanVersion), newStage);
    }

    @PUT
    @Path("/rank")
    public Response rankStage(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank) throws Exception {
        // PUT on the /rank sub-path, with the new rank sent as a RestRank body.
        return handler.rankStage(EntityContext.from(planId, expectedPlanVersion), rank);
    }

}
