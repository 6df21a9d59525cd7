/*
 * Exposes a plan's configuration at /plans/{id}/config through two endpoints: a GET that reads it,
 * and a POST to /patch that applies a partial change from a RestPlanConfiguration body. Neither
 * endpoint has logic of its own. Each wraps the path id and the optional planVersion in an
 * EntityContext and forwards it to a handler proxy that is built once in the constructor.
 */
package com.alnono.roadmap.common.rest.services.configuration;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans/{id}/config")
@Component
public class PlanConfigurationService {

    private final PlanConfigurationServiceHandler handler;

    @Autowired
    public PlanConfigurationService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence) {
        // The proxy wraps a PlanConfigurationServiceHandler.Impl, and the factory is also given
        // the plan persistence. Every call therefore goes through the factory's proxy rather than
        // straight to the Impl.
        handler = handlerFactory.createProxy(PlanConfigurationServiceHandler.class, new PlanConfigurationServiceHandler.Impl(activeObjectsUtilities, planPersistence), planPersistence);
    }

    @GET
    public Response getPlanConfiguration(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion) throws Exception {
        return handler.getPlanConfiguration(EntityContext.from(id, planVersion));
    }

    @POST
    @Path("/patch")
    public Response patchPlanConfigurationWithPost(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion, RestPlanConfiguration restPlanConfiguration) throws Exception {
        return handler.patchPlanConfigurationWithPost(EntityContext.from(id, planVersion), restPlanConfiguration);
    }

}
