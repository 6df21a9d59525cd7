/*
 * Sets the status of a single work item, for the plan or for replanning, by wrapping the one id
 * and its status into the list and map shapes that WorkItemStatusUtils takes, so a single-item
 * request runs through the same list-based path.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemStatusUtils;

import java.util.Map;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/status")
public class WorkItemStatusService extends CommonWorkItemService {

    @PUT
    public Response setStatus(@PathParam("id") String workItemId,
                              @QueryParam("planVersion") String expectedPlanVersion,
                              @QueryParam("version") String version,
                              RestWorkItemStatus status) throws Exception {

        // The map is keyed by work item id and holds exactly one entry, matching the one-element
        // id list passed below with the client's expected version.
        Map<String, RestWorkItemStatus> stati = Maps.newHashMap();
        stati.put(workItemId, status);

        return WorkItemStatusUtils.setWorkItemStatus(this, Lists.newArrayList(new RestVersionedId(workItemId, version)), expectedPlanVersion, stati, false, false);
    }

    @PUT
    @Path("/replanning")
    public Response setReplanningStatus(@PathParam("id") String workItemId,
                                        @QueryParam("planVersion") String expectedPlanVersion,
                                        @QueryParam("version") String version,
                                        RestWorkItemStatus status) throws Exception {

        Map<String, RestWorkItemStatus> stati = Maps.newHashMap();
        stati.put(workItemId, status);

        // Identical to setStatus except that the fifth argument is true instead of false.
        return WorkItemStatusUtils.setWorkItemStatus(this, Lists.newArrayList(new RestVersionedId(workItemId, version)), expectedPlanVersion, stati, true, false);
    }
}
