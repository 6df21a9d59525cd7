/*
 * Exposes custom wording as a JSON REST resource under /customWording: POST stores a wording and
 * DELETE removes one by key. Neither endpoint does any work itself. Both forward to a handler
 * built once in the constructor, so the Impl and the persistence it receives are reached only
 * through that factory-made proxy.
 */
package com.alnono.roadmap.common.rest.services.configuration;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.configuration.RestCustomWording;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({ "application/json" })
@Produces({ "application/json", "application/xml" })
@Path("/customWording")
@Component
public class CustomWordingService
{

    private final CustomWordingServiceHandler handler;

    @Autowired
    public CustomWordingService(SecuredInvocationHandlerFactory handlerFactory, PortfolioCustomWordingPersistence customWordingPersistence) {
        // The Impl is wrapped by the factory before it is assigned, so each call below passes
        // through the proxy rather than going to the Impl directly.
        this.handler = handlerFactory.createProxy(CustomWordingServiceHandler.class, new CustomWordingServiceHandler.Impl(customWordingPersistence));
    }

    @POST
    public Response store(RestCustomWording wording) throws Exception {
        return handler.store(wording);
    }

    @DELETE
    @Path("{key}")
    public Response delete(@PathParam("key") String key) throws Exception {
        return handler.delete(key);
    }
}
