/*
 * JAX-RS resource at /replanning with three POST endpoints that initiate, finalize or cancel
 * replanning for a plan. Spring supplies the collaborators, and every one except the factory goes
 * into a ReplanningServiceHandler.Impl. The factory then wraps that Impl in a proxy, also given
 * the plan persistence. Each endpoint wraps the path id in an EntityContext of IPlan and passes
 * its query parameter through unchanged. All replanning work is left to the proxied handler.
 */
package com.alnono.roadmap.common.rest.services.replanning;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Path("/replanning")
@Component
public
class ReplanningService {
    // Holds the proxy returned by createProxy, not the bare Impl, so every endpoint call passes
    // through whatever the factory adds around the handler.
    private final ReplanningServiceHandler handler;

    @Autowired
    public ReplanningService(
            SecuredInvocationHandlerFactory handlerFactory,
            SchedulingPlanFactory schedulingPlanFactory,
            ActiveObjectsUtilities activeObjectsUtilities,
            PortfolioPlanPersistence planPersistence,
            PortfolioWorkItemPersistence workItemPersistence,
            PortfolioEstimatePersistence estimatePersistence,
            PortfolioTeamPersistence teamPersistence,
            PortfolioReleasePersistence releasePersistence,
            AnalyticsExtension analyticsExtension,
            WorkItemExtension workItemExtension,
            PortfolioToJiraSyncExtension portfolioToJiraSyncExtension,
            Scheduling scheduling) {

        // Impl receives its arguments in a different order from this constructor's parameters, so
        // that order must match Impl's own signature. The plan persistence is used twice, once
        // inside Impl and once as the proxy's third argument.
        this.handler = handlerFactory
                .createProxy(
                        ReplanningServiceHandler.class,
                        new ReplanningServiceHandler.Impl(activeObjectsUtilities, analyticsExtension, planPersistence, workItemPersistence, estimatePersistence, teamPersistence, releasePersistence, schedulingPlanFactory, workItemExtension, portfolioToJiraSyncExtension, scheduling), planPersistence);
    }

    // asOf comes from the optional date query parameter. Because it is a boxed Long, a request
    // without that parameter passes null.
    @POST @Path("{id}/initiate")
    public Response initiateReplanning(@PathParam("id") String planId, @QueryParam("date") Long asOf)
            throws Exception {
        return handler.initiateReplanning(EntityContext.<IPlan>from(planId), asOf);
    }

    // The version query parameter is forwarded as is; a request without it passes null.
    @POST @Path("{id}/finalize")
    public Response finalizeReplanning(@PathParam("id") String planId, @QueryParam("version") Long version)
            throws Exception {
        return handler.finalizeReplanning(EntityContext.<IPlan>from(planId), version);
    }

    // Cancel takes the same inputs as finalize: the plan id from the path and the version from the
    // query string.
    @POST @Path("{id}/cancel")
    public Response cancelReplanning(@PathParam("id") String planId, @QueryParam("version") Long version)
            throws Exception {
        return handler.cancelReplanning(EntityContext.<IPlan>from(planId), version);
    }
}
