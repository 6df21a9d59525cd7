/*
 * Serves the original-estimate endpoints of a work item by specialising the shared estimate
 * service: it reports itself as the original, non-replanning variant, adds a guard that the item
 * already has original estimates, and exposes two extra operations. Both extra endpoints follow
 * the same sequence: capture the plan info, reject non-assignable items, run the inherited
 * pre-request check, then hand off to EstimationServiceUtils.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemEstimateService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.utils.EstimationServiceUtils;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/original/estimates")
public class WorkItemOriginalEstimateService extends CommonWorkItemEstimateService {

    @Override
    protected boolean replanning() {
        return false;
    }

    @Override
    protected boolean original() {
        return true;
    }

    /**
     * Fails with a bad request when the item has no original estimates; only when they exist does
     * it fall through to the base class check, so both conditions must pass.
     */
    @Override
    protected Response additionalPreOperationsCheck(String id) throws Exception {
        if (!data().estimates().hasOriginalEstimates(id)) {
            return ResponseBuilder.badRequest(RestMessaging.error("Work item doesn't have original estimates!"));
        }

        return super.additionalPreOperationsCheck(id);
    }

    @POST
    @Path("/set")
    public Response setCurrentEstimatesAsOriginalEstimates(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {

        // Read before any check, so the plan state at request start is what gets passed to
        // EstimationServiceUtils together with the client's expected plan version.
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().workItems().getPlanInfo(id);

        if (!(WorkItemConstraintChecker.isAssignable(id))) {
            return ResponseBuilder.badRequest(RestMessaging.error("non-assignable-item"));
        }

        // A non-null response from the inherited check ends the request with that response; null
        // means carry on.
        Response preRequest = preRequestCheck(id);
        if (preRequest != null) {
            return preRequest;
        }
        return EstimationServiceUtils.fixCurrentEstimatesAsOriginalEstimates(id, expectedPlanVersion, planInfoOnRequestStart);
    }

    @DELETE
    public Response deleteOriginalEstimates(@PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion) throws Exception {

        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().workItems().getPlanInfo(id);

        if (!(WorkItemConstraintChecker.isAssignable(id))) {
            return ResponseBuilder.badRequest(RestMessaging.error("non-assignable-item"));
        }

        Response preRequest = preRequestCheck(id);
        if (preRequest != null) {
            return preRequest;
        }
        return EstimationServiceUtils.deleteOriginalEstimates(id, expectedPlanVersion, planInfoOnRequestStart);
    }

}
