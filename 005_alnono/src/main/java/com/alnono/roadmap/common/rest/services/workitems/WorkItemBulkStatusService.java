/*
 * Both endpoints pass the body's ids and status map, together with the expected plan version, to
 * WorkItemStatusUtils.setWorkItemStatus. They differ only in the fifth flag, which is true for
 * /replanning.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatus;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemStatusUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * REST service that is handling changes to statuses of work items in bulk.
 */
@Path("/workitems/bulk/status")
public class WorkItemBulkStatusService extends CommonWorkItemService {

	@PUT
	public Response setBulkStatus(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkWorkItemStatus status) throws Exception {
		// The sixth flag is true here and in the replanning method, matching the other bulk
		// services.
		return WorkItemStatusUtils.setWorkItemStatus(this, status.getIds(), expectedPlanVersion, status.getStatusMap(),
				false, true);
	}

	@PUT
	@Path("/replanning")
	public Response setBulkReplanningStatus(@QueryParam("planVersion") String expectedPlanVersion,
			RestBulkWorkItemStatus status) throws Exception {
		return WorkItemStatusUtils.setWorkItemStatus(this, status.getIds(), expectedPlanVersion, status.getStatusMap(), true, true);
	}

}
