/*
 * Assigns a theme to a single work item by wrapping its id and expected version in a one-element
 * list and reusing WorkItemThemeUtils with the bulk flag off.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/theme")
public class WorkItemThemeService extends CommonWorkItemService {
    @PUT
    public Response setAssignment(@PathParam("id") String workItemId,
                                  @QueryParam("planVersion") String expectedPlanVersion,
                                  @QueryParam("version") String expectedEntityVersion,
                                  @QueryParam("themeId") String themeId)
            throws Exception {


        // A null themeId skips the existence check in WorkItemThemeUtils and is passed straight to
        // setTheme.
        return WorkItemThemeUtils.setTheme(this, Lists.newArrayList(new RestVersionedId(workItemId, expectedEntityVersion)), expectedPlanVersion, themeId, false);
    }
}
