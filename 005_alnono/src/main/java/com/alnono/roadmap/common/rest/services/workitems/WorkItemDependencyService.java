/*
 * Provides endpoints that remove one dependency of a work item and read its dependencies. Both
 * methods first resolve the plan from the path id and answer with a bad request if no plan is
 * found. Removal increments the plan version after the change, while reading leaves it untouched
 * and reports the version found at the start.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/dependencies")
public class WorkItemDependencyService extends CommonWorkItemService {

	@DELETE
	public Response deleteDependency(@PathParam(value = "id") String dependent,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("dependee") String dependee)
			throws Exception {
		// get plan info
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().workItems().getPlanInfo(dependent);

		// make sure the entity exists
		if (planInfoOnRequestStart == null) {
			// The dependee is not looked up here; only the dependent's plan must exist.
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// remove the dependency
		Context.getPersistenceLayer().workItems().removeDependency(dependent, dependee);

		// increment the plan version
		Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());

		// return the result of the operation
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, new ModificationResult());
	}

	@GET
	public Response getDependenciesForWorkItem(@QueryParam("planVersion") String expectedPlanVersion,
			@QueryParam("includeDone") Boolean includeDone, @PathParam(value = "id") String workItemId)
			throws Exception {
		// get plan info
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().workItems().getPlanInfo(workItemId);

		// make sure the entity exists
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// A missing includeDone parameter is treated as false.
		includeDone = includeDone == null ? false : includeDone;
		RestWorkItemDependencies entity = Context.getPersistenceLayer().workItems()
				.getDependencies(workItemId, includeDone);
		// Because nothing changed, the same plan version serves as both the current and the
		// reported version.
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planInfoOnRequestStart.getPlanVersion(), entity);
	}

}
