/*
 * Exposes theme endpoints under a plan path as thin JAX-RS adapters: each method packs the path id
 * and the optional planVersion query value into an EntityContext and forwards it, with any request
 * body, to a handler. The handler is built once in the constructor by the factory as a proxy of
 * the PlanThemeServiceHandler interface around an Impl holding the AO utilities and the theme and
 * work item persistence. Every endpoint calls that proxy rather than the Impl directly.
 */
package com.alnono.roadmap.common.rest.services.themes;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Rest Service to manage themes
 */
@Path("/plans/{id}/themes")
@Component
public class PlanThemeService {

    /**
     * Set once at construction and the only state the service holds, so each endpoint's result
     * comes from this proxy.
     */
    private final PlanThemeServiceHandler handler;

    @Autowired
    public PlanThemeService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities aoUtilities, PortfolioPlanPersistence planPersistence,
                            PortfolioWorkItemPersistence workItemPersistence, PortfolioThemePersistence themePersistence) {
        // The plan persistence goes only to the factory, not to the Impl, while the theme and work
        // item persistence go into the Impl.
        handler = handlerFactory.createProxy(PlanThemeServiceHandler.class, new PlanThemeServiceHandler.Impl(aoUtilities, themePersistence, workItemPersistence), planPersistence);
    }

    /**
     * fetches all themes for a portfolio plan
     */
    @GET
    public Response getAllThemes(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // planVersion is a boxed Long, so a request that omits it yields null, which is passed on
        // unchanged inside the context.
        return handler.getAllThemes(EntityContext.from(planId, expectedPlanVersion));
    }

    /**
     * Creates a new theme record in a portfolio plan.
     *
     * @param newTheme the theme to be persisted.
     */
    @POST
    public Response addThemeToPlan(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestTheme newTheme) throws Exception {
        return handler.addThemeToPlan(EntityContext.from(planId, expectedPlanVersion), newTheme);
    }

    /**
     * Maps PUT on the rank subpath; the RestRank body is handed to the handler unchanged together
     * with the plan context.
     */
    @PUT
    @Path("/rank")
    public Response rankTheme(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank) throws Exception {
        return handler.rankTheme(EntityContext.from(planId, expectedPlanVersion), rank);
    }
}
