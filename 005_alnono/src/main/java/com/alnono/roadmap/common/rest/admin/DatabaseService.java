/*
 * Exposes DELETE on /db to reset the database and then drop all scheduling results, answering 204
 * on success and 403 when development mode is not allowed.
 */
package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.extensions.mode.DevModeExtension;
import com.alnono.roadmap.common.scheduling.Scheduling;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/db")
@Component
public class DatabaseService {

	private final DevModeExtension devModeExtension;
	private final DbResetUtil dbResetUtil;
	private final Scheduling scheduling;

	@Autowired
	public DatabaseService(DevModeExtension devModeExtension, DbResetUtil dbResetUtil, Scheduling scheduling) {
		this.devModeExtension = devModeExtension;
		this.dbResetUtil = dbResetUtil;
		this.scheduling = scheduling;
	}

	@DELETE
	public Response clearDB() throws Exception {
		// Only where development operations are allowed.
		if (!devModeExtension.isDevModeAllowed()) {
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		// If the reset throws, the exception leaves the method before scheduling results are
		// cleared and no 204 is sent.
		dbResetUtil.reset();
		// Scheduling results are cleared only after the database has been reset.
		scheduling.clearAllResults();
		return Response.status(Response.Status.NO_CONTENT).build();
	}
}
