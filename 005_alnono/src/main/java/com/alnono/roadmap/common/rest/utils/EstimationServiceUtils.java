package com.alnono.roadmap.common.rest.utils;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;

import javax.ws.rs.core.Response;

public class EstimationServiceUtils {

    /**
     * Supplies the write and its validations to setEstimateForWorkItem. preOperationChecks returns
     * null to allow the write, or any other response to abort it.
     */
    public interface IEstimationServiceUtilCallback {

        void call() throws Exception;

        Response preOperationChecks() throws Exception;

    }

    public static void clearAllEstimates(final String workItemId) throws SQLException {
        Context.getPersistenceLayer().estimates().clearEstimates(workItemId);
    }

    public static void clearReplanningEstimates(final IWorkItem workItem) throws Exception {
        Context.getPersistenceLayer().estimates().clearReplanningEstimates(workItem.getId());
    }

    public static void applyReplanning(final IWorkItem workItem) throws Exception {
        Context.getPersistenceLayer().estimates().applyReplanning(workItem);
    }

    public static Response setEstimateForWorkItem(final String id, final String expectedPlanVersion,
                                                  IEstimationServiceUtilCallback estimationServiceUtilCallback) throws Exception {

        // Plan info is read before any check or write. Its plan version is compared against
        // expectedPlanVersion in the response, and its id selects the plan whose version is
        // bumped.
        PlanInfo planInfoOnRequestStart = CommonOperationRestCommunicationLayer.getPlanInfo(Context.getPersistenceLayer().workItems(), id);
        if (planInfoOnRequestStart == null)
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());

        Response preOperationCheckResult = estimationServiceUtilCallback.preOperationChecks();
        if (null != preOperationCheckResult) {
            return preOperationCheckResult;
        }

        // Reached only when every check passed, so a rejected request changes no estimates and no
        // versions.
        estimationServiceUtilCallback.call();

        // Both the item version and the plan version are incremented on every successful write,
        // and the new values go into the response.
        Long entityVersionOnRequestEnd = Context.getPersistenceLayer().workItems().incrementVersion(id);
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), id);
        ModificationResult modificationResult = new ModificationResult(entityVersionOnRequestEnd, id, additionalData);

        // Built from the plan version read before the write, not from the incremented one.
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion())
                .ok(planVersionOnRequestEnd, modificationResult);
    }

    /**
     * Deletes all original estimates from the given work item.
     *
     * @param id the work item's id
     * @param expectedPlanVersion the expected plan version to be satisfied by the request
     * @param planInfoOnRequestStart the plan info from the start of the request
     *
     * @return the modification result; bad request if no plan info is given.
     *
     * @throws Exception if the persistence layer fails
     */
    public static Response deleteOriginalEstimates(final String id, final String expectedPlanVersion,
                                      PlanInfo planInfoOnRequestStart) throws Exception {

        // Unlike setEstimateForWorkItem, the caller supplies the plan info. A null value is
        // answered as entity not found.
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // clear original estimates
        Context.getPersistenceLayer().estimates().clearOriginalEstimates(id);

        Long entityVersionOnRequestEnd = Context.getPersistenceLayer().workItems().incrementVersion(id);
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), id);
        ModificationResult modificationResult = new ModificationResult(entityVersionOnRequestEnd, id, additionalData);

        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion())
                .ok(planVersionOnRequestEnd, modificationResult);
    }

    /**
     * Deletes any existing original estimate and copies the current estimate to the original estimate.
     *
     * @param id the work item's id
     * @param expectedPlanVersion the expected plan version to be satisfied by the request
     * @param planInfoOnRequestStart the plan info from the start of the request
     *
     * @return the modification result; bad request if no plan info is given.
     *
     * @throws Exception if the persistence layer fails
     */
    public static Response fixCurrentEstimatesAsOriginalEstimates(final String id, final String expectedPlanVersion,
                                               PlanInfo planInfoOnRequestStart) throws Exception {

        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // set original estimate
        Context.getPersistenceLayer().estimates().clearOriginalEstimates(id);
        Context.getPersistenceLayer().estimates().copyCurrentToOriginalEstimates(id, true);

        Long entityVersionOnRequestEnd = Context.getPersistenceLayer().workItems().incrementVersion(id);
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), id);
        ModificationResult modificationResult = new ModificationResult(entityVersionOnRequestEnd, id, additionalData);

        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion())
            .ok(planVersionOnRequestEnd, modificationResult);
    }
}
