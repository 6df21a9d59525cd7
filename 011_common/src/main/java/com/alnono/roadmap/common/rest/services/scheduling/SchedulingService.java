/*
 * Exposes plan scheduling over REST under /scheduling: start a run, cancel it, and read the
 * solution state for a plan id. Each endpoint wraps the path id in an EntityContext and forwards
 * to a SchedulingServiceHandler. Every call passes through the proxy built once in the
 * constructor, so the resource holds no other state.
 */
package com.alnono.roadmap.common.rest.services.scheduling;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.scheduling.Scheduling;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/scheduling")
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class SchedulingService {

    private final SchedulingServiceHandler handler;

    @Autowired
    public SchedulingService(SecuredInvocationHandlerFactory handlerFactory,
                             ActiveObjectsUtilities activeObjectsUtilities,
                             PortfolioPlanPersistence planPersistence,
                             Scheduling scheduling) {
        // The Impl holds the scheduling logic. Handing it to createProxy together with the plan
        // persistence means endpoints never call the Impl directly, only the returned proxy.
        this.handler = handlerFactory.createProxy(SchedulingServiceHandler.class, new SchedulingServiceHandler.Impl(
                activeObjectsUtilities, scheduling),
                planPersistence);
    }

    // The id is the plan id, and EntityContext.from is given only the id here, with no version
    // values.
    @POST
    @Path("{id}")
    public Response triggerScheduling(@PathParam("id") String planId) throws Exception {
        return handler.triggerScheduling(EntityContext.from(planId));
    }

    @POST
    @Path("{id}/cancel")
    public Response cancelScheduling(@PathParam("id") String planId) throws Exception {
        return handler.cancelScheduling(EntityContext.from(planId));
    }

    @GET
    @Path("{id}/state")
    public Response getSolutionState(@PathParam("id") String planId) throws Exception {
        return handler.getSolutionState(EntityContext.from(planId));
    }
}
