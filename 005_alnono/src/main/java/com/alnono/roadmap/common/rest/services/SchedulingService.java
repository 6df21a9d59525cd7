/*
 * Starts, cancels and reports scheduling runs for a plan under "/scheduling", and runs a plan
 * permission check before each action. Each endpoint looks up the plan's Solution through
 * Scheduling. It then reads the solution's state inside withCurrentSolutionLock, so the state test
 * and the response built from it happen under the same lock. Triggering and state queries share
 * buildStateOrSolutionResponse, which picks between the finished solution, the bare state, or not
 * found.
 */
package com.alnono.roadmap.common.rest.services;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.utils.SchedulingServiceUtils;
import com.alnono.roadmap.common.scheduling.ISolutionCallback;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.scheduling.SolutionState;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST endpoint for all scheduling-related actions.
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/scheduling")
public class SchedulingService {

	@POST
	@Path("{id}")
	public Response triggerScheduling(@PathParam("id") final String planId) throws Exception {
		PermissionUtil.checkPlanPermissions(planId);
		Scheduling.triggerSolution(planId);
		// The response reflects the state right after triggering, so the caller may get an
		// in-progress state rather than a finished solution and has to poll the state endpoint.
		return buildStateOrSolutionResponse(planId);
	}

	@POST
	@Path("{id}/cancel")
	public Response cancelScheduling(@PathParam("id") final String planId) throws Exception {
		PermissionUtil.checkPlanPermissions(planId);
		Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);
		// When the plan has no registered solution, the call returns not found rather than
		// cancelling anything.
		if (!solution.isPresent()) {
			return ResponseBuilder.notFound();
		}

		return solution.get().withCurrentSolutionLock(new ISolutionCallback<Response>() {

			@Override
			public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
				// Only a run that is IN_PROGRESS is cancelled. Any other state, such as DONE, is
				// returned as an ok response with nothing changed.
				if (state.getState() == SolutionState.IN_PROGRESS) {
					return SchedulingServiceUtils.cancelScheduling(planId);
				} else {
					return new ResponseBuilder().ok(state);
				}
			}
		});
	}

	@GET
	@Path("{id}/state")
	public Response getSolutionState(@PathParam("id") final String planId) throws Exception {
		PermissionUtil.checkPlanPermissions(planId);
		return buildStateOrSolutionResponse(planId);
	}

	private Response buildStateOrSolutionResponse(final String planId) {
		// This is shared by the trigger and state endpoints, and it answers not found when
		// Scheduling holds no solution for the plan.
		Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);
		if (!solution.isPresent()) {
			return ResponseBuilder.notFound();
		}

		return solution.get().withCurrentSolutionLock(new ISolutionCallback<Response>() {

			@Override
			public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
				// DONE returns the full solution through withSolution, and UNKNOWN returns not
				// found. Any other state, such as IN_PROGRESS, returns only the state object with
				// ok.
				if (state.getState() == SolutionState.DONE) {
					return SchedulingServiceUtils.withSolution(planId);
				} else if (state.getState() == SolutionState.UNKNOWN) {
					return ResponseBuilder.notFound();
				}
				return new ResponseBuilder().ok(state);
			}
		});
	}

}
