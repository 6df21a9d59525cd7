/*
 * Provides the bulk counterpart of the single-item assignment endpoints. The request body carries
 * both the versioned ids and the assignment. Both methods pass these to
 * WorkItemAssignmentUtils.setTeamResourceAssignment and differ only in the fifth flag, which is
 * true on the /replanning path. The sixth flag is true in both methods.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.entities.assignment.RestBulkTeamResourceAssignment;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemAssignmentUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/bulk/assignment")
public class WorkItemBulkAssignmentService extends CommonWorkItemService {

	@PUT
	public Response setAssignmentInBulk(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkTeamResourceAssignment assignment) throws Exception {
		// The ids come from the body, so each one carries its own expected entity version.
		return WorkItemAssignmentUtils.setTeamResourceAssignment(
				this, assignment.getIds(), expectedPlanVersion, assignment.getAssignment(), false, true);
	}

	@PUT
	@Path("/replanning")
	public Response setReplanningAssignmentInBulk(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkTeamResourceAssignment assignment) throws Exception {
		return WorkItemAssignmentUtils.setTeamResourceAssignment(
				this, assignment.getIds(), expectedPlanVersion, assignment.getAssignment(), true, true);
	}

}
