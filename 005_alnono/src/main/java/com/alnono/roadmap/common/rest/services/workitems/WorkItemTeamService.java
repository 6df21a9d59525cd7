/*
 * Resets a work item's replanning team: after the inherited pre-request check passes, it deletes
 * the item's resource assignments with the flag true and then removes its team replanning relation
 * through WorkItemServiceUtils, answering with that call's response.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemServiceUtils;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/team")
public class WorkItemTeamService extends CommonWorkItemService {


    @DELETE
    @Path("/replanning")
    public Response resetReplanningTeam(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {

        PlanInfo planInfoOnRequestStart = data().workItems().getPlanInfo(id);

        // A non-null response stops the request before anything is deleted.
        Response preRequest = preRequestCheck(id);
        if (preRequest != null) {
            return preRequest;
        }

        // Resource assignments go first; the relation removal afterwards supplies the response.
        Context.getPersistenceLayer().workItems().deleteResourceAssignments(Lists.newArrayList(id), true);

        return WorkItemServiceUtils.deleteReplanningRelation(id, "team", expectedPlanVersion, planInfoOnRequestStart);
    }

}
