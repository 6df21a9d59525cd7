package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Admin rest interface used to test dev and test permissions.<br>
 *
 */
@Path("/knock")
public class KnockService {

	@GET
	public Response knock() throws Exception {
		// The 204 reply is reached only once the development permission check has returned.
		PermissionUtil.checkDevelopmentPermissions();
		return Response.noContent().build();
	}

}
