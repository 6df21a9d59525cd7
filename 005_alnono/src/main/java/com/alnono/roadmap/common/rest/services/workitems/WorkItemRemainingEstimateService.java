/*
 * Estimate endpoints under the plain estimates path that reuse the shared estimate service as is,
 * with both hooks overridden to false: neither replanning nor original.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemEstimateService;

import javax.ws.rs.Path;

@Path("/workitems/{id}/estimates")
public class WorkItemRemainingEstimateService extends CommonWorkItemEstimateService {
    @Override
    protected boolean replanning() {
        return false;
    }

    @Override
    protected boolean original() {
        return false;
    }
}
