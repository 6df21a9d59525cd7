/*
 * Serves JSON permission endpoints under /systempermissions: POST sets a permission, DELETE by id
 * removes one and GET by target id lists them. Each endpoint only forwards to a
 * PluginPermissionServiceHandler proxy built once in the constructor from the Impl, the permission
 * persistence and the user extension. This class does not extend BasePermissionService.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({ "application/json" })
@Produces({ "application/json", "application/xml" })
@Path("/systempermissions")
@WebSudoRequired
@Component
public class SystemPermissionService
{

    private final PluginPermissionServiceHandler handler;

    @Autowired
    public SystemPermissionService(SecuredInvocationHandlerFactory handlerFactory, PortfolioPermissionPersistence permissionPersistence, UserExtension userExtension) {
        // All three endpoints share this single proxied instance, which is created once per
        // component.
        this.handler = handlerFactory.createProxy(PluginPermissionServiceHandler.class, new PluginPermissionServiceHandler.Impl(permissionPersistence, userExtension));
    }

    @POST
    public Response setPermission(RestPermission permission) throws Exception {
        return handler.setPermission(permission);
    }

    @DELETE
    @Path("{id}")
    public Response deletePermission(@PathParam("id") String permissionId) throws Exception {
        return handler.deletePermission(permissionId);
    }

    @GET
    @Path("{targetId}")
    public Response getPermissions(@PathParam("targetId") String targetId) throws Exception {
        return handler.getPermissions(targetId);
    }

}
