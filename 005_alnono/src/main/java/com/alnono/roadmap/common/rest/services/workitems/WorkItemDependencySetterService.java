/*
 * Provides a POST endpoint that sets the prerequisites of several work items in one request. It
 * rejects an empty body, takes the plan from the first dependency's id, and checks that every
 * dependent and prerequisite id is dependable. Only after all checks pass does it persist each
 * dependency and increment that plan's version once.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/dependencies")
public class WorkItemDependencySetterService {

	@POST
	public Response setDependency(@QueryParam("planVersion") String expectedPlanVersion,
			RestDependencies restDependencies) throws Exception {
		//
		// basic checks
		// ------------
		if (restDependencies == null) {
			// Both a null body and an empty dependency list answer with ResponseBuilder.notFound,
			// not with a bad request.
			return ResponseBuilder.notFound();
		}
		List<RestDependency> dependencies = restDependencies.getDependencies();
		if (dependencies == null || dependencies.size() == 0) {
			return ResponseBuilder.notFound();
		}
		//
		// make sure the entity exists
		// ---------------------------
		String planRelevantId = dependencies.get(0).getId();
		// Only the first dependency's id selects the plan, and that plan's version is the one
		// incremented below.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().workItems().getPlanInfo(planRelevantId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		//
		// constraint checks
		// -----------------
		for (RestDependency dependency : dependencies) {
			// All checks finish before any write, so a single non-dependable id rejects the whole
			// batch with nothing persisted.
			if (!(WorkItemConstraintChecker.isDependable(dependency.getId()))) {
				return ResponseBuilder.badRequest(RestMessaging.error("type-not-dependable"));
			}

			// Null prerequisites skip the check and are passed unchanged to setDependencies.
			if (dependency.getPrerequisites() != null) {
				for (String id : dependency.getPrerequisites()) {
					if (!(WorkItemConstraintChecker.isDependable(id))) {
						return ResponseBuilder.badRequest(RestMessaging.error("type-not-dependable"));
					}
				}
			}
		}

		//
		// let's do some work
		// ------------------

		// first, persist all dependencies
		for (RestDependency dependency : dependencies) {
			Context.getPersistenceLayer().workItems()
					.setDependencies(dependency.getId(), dependency.getPrerequisites());
		}

		// then, increment the plan version
		Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());

		// and return the result of the operation
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, new ModificationResult());
	}

}
