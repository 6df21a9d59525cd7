/*
 * Provides PUT endpoints that assign many work items to a release stream at once. Both methods
 * hand the body's versioned ids and assignment to
 * WorkItemAssignmentUtils.setReleaseStreamAssignment. The fifth flag is true only on the
 * /replanning path, and the sixth flag is true in both, as in the other bulk services.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.entities.assignment.RestBulkReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemAssignmentUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/bulk/releasestream")
public class WorkItemBulkStreamReleaseService extends CommonWorkItemService {

	@PUT
	public Response setReleaseStreamAssignmentInBulk(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkReleaseStreamAssignment assignment) throws Exception {
		return WorkItemAssignmentUtils.setReleaseStreamAssignment(
				this, assignment.getIds(), expectedPlanVersion, assignment.getAssignment(), false, true);
	}

	@PUT
	@Path("/replanning")
	public Response setReplanningReleaseStreamAssignmentInBulk(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkReleaseStreamAssignment assignment) throws Exception {
		return WorkItemAssignmentUtils.setReleaseStreamAssignment(
				this, assignment.getIds(), expectedPlanVersion, assignment.getAssignment(), true, true);
	}

}
