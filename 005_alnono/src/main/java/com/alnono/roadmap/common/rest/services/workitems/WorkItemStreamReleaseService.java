/*
 * Manages a work item's release-stream assignment. The two PUT endpoints wrap the single id and
 * its expected version into a one-element list for WorkItemAssignmentUtils and differ only in the
 * fifth argument, false for the plan and true for replanning. The DELETE endpoint clears the
 * replanning stream and release relations once the inherited pre-request check has passed.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemAssignmentUtils;
import com.alnono.roadmap.common.rest.utils.WorkItemServiceUtils;

import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/releasestream")
public class WorkItemStreamReleaseService extends CommonWorkItemService {
    @PUT
    public Response setStreamReleaseAssignment(@PathParam("id") String workItemId,
                                               @QueryParam("planVersion") String expectedPlanVersion,
                                               @QueryParam("version") String expectedEntityVersion,
                                               RestReleaseStreamAssignment assignment) throws Exception {
        return WorkItemAssignmentUtils.setReleaseStreamAssignment(this, Lists.newArrayList(new RestVersionedId(workItemId, expectedEntityVersion)), expectedPlanVersion, assignment, false, false);
    }

    @PUT
    @Path("/replanning")
    public Response setReplanningStreamReleaseAssignment(@PathParam("id") String workItemId,
                                                         @QueryParam("planVersion") String expectedPlanVersion,
                                                         @QueryParam("version") String expectedEntityVersion,
                                                         RestReleaseStreamAssignment assignment) throws Exception {
        // Same call as setStreamReleaseAssignment but with the fifth argument true; the sixth
        // stays false in both.
        return WorkItemAssignmentUtils.setReleaseStreamAssignment(this, Lists.newArrayList(new RestVersionedId(workItemId, expectedEntityVersion)), expectedPlanVersion, assignment, true, false);
    }


    @DELETE
    @Path("/replanning")
    public Response resetReplanningRelease(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {

        // Taken before the pre-request check and any deletion, so WorkItemServiceUtils gets the
        // plan state as it was at request start alongside the client's expected plan version.
        PlanInfo planInfoOnRequestStart = data().workItems().getPlanInfo(id);

        Response preRequest = preRequestCheck(id);
        if (preRequest != null) {
            return preRequest;
        }

        // Both relation names, stream and release, are removed in one call; unlike the PUT
        // endpoints, this one takes no entity version.
        return WorkItemServiceUtils.deleteReplanningRelation(id, Lists.newArrayList("stream", "release"), expectedPlanVersion, planInfoOnRequestStart);
    }
}
