/*
 * Exposes GET on /knock as a probe whose status alone tells the caller whether development
 * operations are allowed: 403 when not, otherwise an empty 204.
 */
package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.extensions.mode.DevModeExtension;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/knock")
@Component
public class KnockService {

	private final DevModeExtension devModeExtension;

	@Autowired
	public KnockService(DevModeExtension devModeExtension) {
		this.devModeExtension = devModeExtension;
	}

	@GET
	public Response knock() throws Exception {
		// Answers 204 only where development operations are allowed.
		if (!devModeExtension.isDevModeAllowed()) {
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		return Response.noContent().build();
	}
}
