/*
 * Receives POST requests that reparent a work item, optionally ranking it in the same call, and
 * forwards each one to a WorkItemMoveServiceHandler. That handler is a proxy that the secured
 * handler factory builds around Impl, so every request goes through the proxy before Impl's shared
 * move logic runs.
 */
package com.alnono.roadmap.common.rest.services.workitems.move;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/workitems/{id}/move")
@Component
public final class WorkItemMoveService {

	private final WorkItemMoveServiceHandler handler;

	@Autowired
	public WorkItemMoveService(SecuredInvocationHandlerFactory handlerFactory,
			ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence,
			PortfolioEstimatePersistence estimatePersistence) {
		// The persistence object is passed twice: once to Impl for the move itself, and once to
		// the factory together with the handler interface.
		this.handler = handlerFactory.createProxy(WorkItemMoveServiceHandler.class, new WorkItemMoveServiceHandler.Impl(
				activeObjectsUtilities, workItemPersistence, estimatePersistence), workItemPersistence);
	}

	@Path("/rank")
	@POST
	public Response moveToAndRank(@PathParam("id") String workItemId, @QueryParam("version") Long version,
			@QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("to") String newParentId, RestRank rank)
			throws Exception {
		// If the rank has no anchor, the handler uses the new parent as the anchor, and it skips
		// ranking when that parent is an initiative.
		return handler.moveToAndRank(EntityContext.from(workItemId, version, expectedPlanVersion), newParentId, rank);
	}

	@POST
	public Response moveTo(@PathParam("id") String workItemId, @QueryParam("version") Long version,
			@QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("to") String newParentId) throws Exception {
		// Performs the same move with a null rank, so only the parent, sort order and versions
		// change. A "to" of -1 moves the item to the root, and a missing "to" yields a bad
		// request.
		return handler.moveTo(EntityContext.from(workItemId, version, expectedPlanVersion), newParentId);
	}
}
