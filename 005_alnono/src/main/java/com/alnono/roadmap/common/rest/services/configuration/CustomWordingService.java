package com.alnono.roadmap.common.rest.services.configuration;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.configuration.RestCustomWording;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Consumes({ "application/json" })
@Produces({ "application/json", "application/xml" })
@Path("/customWording")
public class CustomWordingService
{

    @POST
    public Response store(RestCustomWording wording) throws Exception {
        PermissionUtil.checkSystemAdminPermissions();

        if (wording.getWordKey() != null && wording.getWordValue() != null) {
            Context.getPersistenceLayer().customWording().store(wording.getWordKey(), wording.getWordValue());
            return new ResponseBuilder().noContent(null);
        }

        return ResponseBuilder.badRequest();
    }

    @DELETE
    @Path("{key}")
    public Response delete(@PathParam("key") String key) throws Exception {
        PermissionUtil.checkSystemAdminPermissions();

        if (key == null) {
            return ResponseBuilder.badRequest();
        }

        Context.getPersistenceLayer().customWording().remove(key);
        return new ResponseBuilder().noContent(null);
    }

}
