/*
 * Estimate endpoints under the replanning path, reusing the shared estimate service with the
 * replanning hook set to true and the original hook to false.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemEstimateService;

import javax.ws.rs.Path;

@Path("/workitems/{id}/replanning/estimates")
public class WorkItemReplanningEstimateService extends CommonWorkItemEstimateService {
    @Override
    protected boolean replanning() {
        return true;
    }

    @Override
    protected boolean original() {
        return false;
    }


}
