/*
 * Provides PUT endpoints that set the team and resource assignment of one work item. Both methods
 * delegate to WorkItemAssignmentUtils.setTeamResourceAssignment, passing this service, a
 * one-element list that pairs the path id with the expected entity version, the expected plan
 * version and the request body.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemAssignmentUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/assignment")
public class WorkItemAssignmentService extends CommonWorkItemService {

	@PUT
	public Response setAssignment(@PathParam(value = "id") String workItemId,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("version") Long expectedEntityVersion,
			RestTeamResourceAssignment assignment) throws Exception {
		// The fifth flag is false here and true on the /replanning path below. The sixth flag is
		// false in both single-item methods, while the bulk services pass true.
		return WorkItemAssignmentUtils.setTeamResourceAssignment(
				this,
				Lists.newArrayList(new RestVersionedId(workItemId, expectedEntityVersion)),
				expectedPlanVersion, assignment, false, false);
	}

	@PUT
	@Path("/replanning")
	public Response setReplanningAssignment(@PathParam(value = "id") String workItemId,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("version") Long expectedEntityVersion,
			RestTeamResourceAssignment assignment) throws Exception {
		// This call is identical to setAssignment except that the fifth flag is true.
		return WorkItemAssignmentUtils.setTeamResourceAssignment(
				this,
				Lists.newArrayList(new RestVersionedId(workItemId, expectedEntityVersion)),
				expectedPlanVersion, assignment, true, false);
	}

}
