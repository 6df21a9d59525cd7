/*
 * Binds the shared permission logic to the "plan" target type under /permissions. Each override
 * only delegates to BasePermissionService; it exists so that the JAX-RS method and path
 * annotations sit on this resource class.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Consumes({ "application/json" })
@Produces({ "application/json", "application/xml" })
@Path("/permissions")
public class PlanPermissionService extends BasePermissionService
{

    @Override
    protected String getPermissionType() {
        // Returning "plan" turns on the self-deletion checks and the plan permission check in the
        // base class.
        return "plan";
    }

    @POST
    @Override
    public Response setPermission(RestPermission permission) throws Exception {
        return super.setPermission(permission);
    }

    @DELETE
    @Path("{id}")
    @Override
    public Response deletePermission(@PathParam("id") String permissionId) throws Exception {
        return super.deletePermission(permissionId);
    }

    @GET
    @Path("{targetId}")
    @Override
    public Response getPermissions(@PathParam("targetId") String targetId) throws Exception {
        return super.getPermissions(targetId);
    }

}
