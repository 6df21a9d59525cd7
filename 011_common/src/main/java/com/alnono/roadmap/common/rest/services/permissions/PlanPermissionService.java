/*
 * Exposes plan permissions under /permissions as create, delete and list endpoints. Each call is
 * turned into an EntityContext naming the plan. It is then forwarded to a
 * PlanPermissionServiceHandler proxy made by the SecuredInvocationHandlerFactory around Impl and
 * the plan persistence, whose interface methods carry the plan access annotations. Delete must
 * first load the permission itself to learn which plan it belongs to.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides access to permissions on plans.
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Path("/permissions")
@Component
public class PlanPermissionService {

    // Kept only for the lookup in deletePermission, which runs before the handler is reached.
    private final PortfolioPermissionPersistence permissionPersistence;
    private final PlanPermissionServiceHandler handler;

    @Autowired
    public PlanPermissionService(SecuredInvocationHandlerFactory handlerFactory, PortfolioPlanPersistence planPersistence,
                                 PortfolioPermissionPersistence permissionPersistence, PlanPermissions planPermissionHandler, UserExtension userExtension) {

        // The field holds the proxy from the factory, not the Impl itself, so every endpoint here
        // goes through the proxy.
        this.handler = handlerFactory.createProxy(PlanPermissionServiceHandler.class,
                new PlanPermissionServiceHandler.Impl(permissionPersistence, planPermissionHandler, userExtension), planPersistence);
        this.permissionPersistence = permissionPersistence;
    }


    /**
     * Sets a certain permission on a Plan.
     *
     * @param request permission request.
     * @return ID of created permission.
     * @throws Exception
     */
    @POST
    public Response setPermission(RestPermission request) throws Exception {
        // The plan id for the context comes from the request body's targetId, not from the URL.
        return handler.setPermission(EntityContext.from(request.getTargetId()), request);
    }


    /**
     * Deletes a permission of a plan.
     *
     * @param permissionId the permission id provided by the response of the getPermissions operation.
     * @return the response.
     * @throws Exception
     */
    @DELETE
    @Path("{id}")
    public Response deletePermission(@PathParam("id") String permissionId) throws Exception {
        // The URL carries only the permission id, so the permission is loaded here to find its
        // plan, before the proxied handler is called.
        IPermission permission = permissionPersistence.get(permissionId);
        if (permission == null) {
            // A missing permission yields 400 with an entity-not-found message, not 404.
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        // Only permissions whose target type is exactly "plan" may be deleted here. A "system"
        // permission, for example, is refused with 400.
        if (!"plan".equals(permission.getTargetType())) {
            return ResponseBuilder.badRequest(RestMessaging.error("not a plan permission"));
        }

        // The permission's target id becomes the plan id of the context.
        return handler.deletePermission(EntityContext.from(permission.getTargetId()), permissionId);
    }


    /**
     * Gets all permissions on a certain Plan.
     *
     * @param planId the plan id
     * @return the response.
     * @throws Exception
     */
    @Path("{targetId}")
    @GET
    public Response getPermissions(@PathParam("targetId") String planId) throws Exception {
        // The path segment is used directly as the plan id.
        return handler.getPermissions(EntityContext.from(planId));
    }

}
