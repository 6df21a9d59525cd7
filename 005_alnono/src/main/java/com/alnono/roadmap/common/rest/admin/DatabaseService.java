package com.alnono.roadmap.common.rest.admin;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.common.IActiveObjectsAccessor;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.scheduling.Scheduling;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/db")
public class DatabaseService {
	
	/**
	 * Public, static and mutable: clearDB resets every accessor in it, in list order.
	 */
	public static final List<IActiveObjectsAccessor> ACTIVE_OBJECTS_ACCESSORS = Lists .<IActiveObjectsAccessor>newArrayList();

	@DELETE
	public Response clearDB() throws Exception {
		// Runs before any reset.
		PermissionUtil.checkDevelopmentPermissions();
		for (IActiveObjectsAccessor activeObjectsAccessor : ACTIVE_OBJECTS_ACCESSORS) {
			activeObjectsAccessor.resetDatabase();
		}
		// Scheduling results are cleared only after every accessor has been reset.
		Scheduling.clearAllResults();
		return Response.status(Response.Status.NO_CONTENT).build();
	}
	
}
