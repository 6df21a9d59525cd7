package com.alnono.roadmap.common.rest.services.workitems.sync;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandler;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Endpoint for bulk-syncing the listed work items of one plan to the extension; the path id is the
 * plan id.
 */
@Path("/plans/{id}/workitems/bulk/sync")
public class WorkItemBulkSyncService {

	/**
	 * Calls go through a SecuredInvocationHandler proxy that also gets the plan persistence. Only
	 * the first registered extension is passed, or null when none is registered.
	 */
	private final WorkItemBulkSyncServiceHandler handler = SecuredInvocationHandler.createProxy(
			WorkItemBulkSyncServiceHandler.class, new WorkItemBulkSyncServiceHandler.Impl(Iterables
					.getFirst(Context.getExtensions(), null), Context.getAnalyticsExtension(), Context
					.getPersistenceLayer().plans(), Context.getPersistenceLayer().workItems(), Context
					.getPersistenceLayer().stages()), Context.getPersistenceLayer().plans());

	@POST
	public Response syncWorkitems(@PathParam("id") String planId, RestWorkItemBulkSync config) throws Exception {
		return handler.syncWorkitems(EntityContext.from(planId), config);
	}
}
