/*
 * Bulk theme assignment: the request body lists the work item ids, each with its own version, and
 * all of them get the theme named by the themeId query parameter through WorkItemThemeUtils.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.entities.common.RestVersionedIdList;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path(WorkItemThemeBulkService.PATH)
public class WorkItemThemeBulkService extends CommonWorkItemService {


    public static final String PATH = "/workitems/bulk/theme";


    @PUT
    public Response setTheme(@QueryParam("planVersion") String expectedPlanVersion,
                             @QueryParam("version") String expectedEntityVersion,
                             @QueryParam("themeId") String themeId,
                             RestVersionedIdList ids) throws Exception {
        return WorkItemThemeUtils.setTheme(this, ids.getIds(), expectedPlanVersion, themeId, true);
    }
}
