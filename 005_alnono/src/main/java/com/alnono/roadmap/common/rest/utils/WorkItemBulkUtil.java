/*
 * Runs one modification over a list of versioned work-item ids and collects an outcome for each
 * item. For each id it resolves the plan info, then applies the service's pre-request check, the
 * callback's per-item check and the client's item version. Only then does it call performOperation
 * and increment that item's version. The first item found fixes the plan whose version is
 * incremented once at the end, and it triggers preOperationChecks a single time. A non-bulk call
 * with one item is answered like a direct update; otherwise the whole RestBulkItemResult is
 * returned.
 */
package com.alnono.roadmap.common.rest.utils;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import java.util.List;

import javax.ws.rs.core.Response;

public final class WorkItemBulkUtil {

    public static Response performInBulk(List<RestVersionedId> workItemIds, String expectedPlanVersion,
            CommonWorkItemService baseService, boolean enrichWorkItemResult, boolean isBulkOperation,
            IWorkItemBulkOperationCallback callback) throws Exception {
        if (workItemIds == null) {
            return ResponseBuilder.badRequest(RestMessaging.error("no work item ids supplied"));
        }

        RestBulkItemResult allResults = new RestBulkItemResult();

        // Stays null until an item is found, and it also serves as the flag that runs
        // preOperationChecks only once.
        PlanInfo planInfoOnRequestStart = null;

        // process one by one, recording a result or an error for each item
        for (RestVersionedId workItem : workItemIds) {
            String workItemId = workItem.getId();
            Long expectedEntityVersion = workItem.getVersion();

            PlanInfo itemPlanInfo = CommonOperationRestCommunicationLayer.getPlanInfo(data().workItems(), workItemId);
            // Missing items are recorded and skipped, and they do not stop the batch.
            if (itemPlanInfo == null) {
                allResults.addResult(new RestItemResult(workItemId, "not-found"));
                continue;
            }

            // grab plan info on first request
            if (planInfoOnRequestStart == null) {

                // Only the first found item's plan info is kept; for later items, plan info serves
                // only to confirm that they exist.
                planInfoOnRequestStart = itemPlanInfo;

                Response preOpsCheckResponse = callback.preOperationChecks();
                if (preOpsCheckResponse != null) {
                    // An abort here discards the results gathered so far. These can only be
                    // not-found entries, because no item has been changed yet.
                    return preOpsCheckResponse;
                }
            }

            // validate request
            Response preRequest = baseService.preRequestCheck(workItemId);
            if (preRequest != null) {
                allResults.addResult(new RestItemResult(workItemId, "pre-request-check-failed"));
                continue;
            }

            // perform pre-item based checks
            try {
                callback.preItemCheck(workItemId);
            }
            catch (Exception ex) {
                // The exception message is dropped, and every failure here is recorded under the
                // same error code.
                allResults.addResult(new RestItemResult(workItemId, "pre-item-check-failed"));
                continue;
            }

            // make sure we're not out of sync on the item level
            if (expectedEntityVersion != null
                    && !expectedEntityVersion.equals(data().workItems().getVersion(workItemId))) {
                // A null client version skips this check. For example, expected 3 against a stored
                // 4 records "version-conflict" and leaves the item unchanged.
                allResults.addResult(new RestItemResult(workItemId, "version-conflict"));
                continue;
            }

            // perform the operation itself
            callback.performOperation(workItemId);

            // re-calculate entity version
            Long newItemVersion = data().workItems().incrementVersion(workItemId);
            // Only items that reach this point get a ModificationResult. An exception from
            // performOperation is not caught, so it ends the whole call and the plan version is
            // not incremented.
            ModificationResult modificationResult = new ModificationResult(newItemVersion, workItemId);

            // record result
            if (enrichWorkItemResult) {
                RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(),
                        workItemId);
                modificationResult.setData(additionalData);
            }

            RestItemResult result = new RestItemResult(workItemId, modificationResult);
            allResults.addResult(result);
        }

        // Reached when the list is empty or no id resolved, for example when all ids are unknown;
        // no version is incremented in that case.
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // only increment at the very end
        Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        // if we processed only one element and this is not a bulk operation, respond as if it were a direct update
        // without bulk semantics
        if (workItemIds.size() == 1 && !isBulkOperation) {
            // one shot
            RestItemResult result = allResults.getResults().get(0);

            // pick correct error or result
            if (result.getError() != null) {
                // The single-item path never sees "not-found", because an unresolved single id has
                // already returned above. A version conflict maps to 409 and any other error to
                // 400, and the plan version has already been incremented by this point.
                if ("version-conflict".equals(result.getError())) {
                    return ResponseBuilder.conflict(RestMessaging.error(result.getError()));
                }
                else {
                    return ResponseBuilder.badRequest(RestMessaging.error(result.getError()));
                }
            }

            // Returns just the item's ModificationResult rather than the bulk wrapper.
            return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, result.getResult());
        }

        // The plan version is incremented once for the whole batch, even when every found item
        // failed its checks.
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, allResults);
    }

    private static IPersistenceLayer data() {
        return Context.getPersistenceLayer();
    }

    /**
     * Call order is preOperationChecks once, then preItemCheck and performOperation for each item.
     * A non-null Response from preOperationChecks aborts the request, while an exception from
     * preItemCheck skips only that item.
     */
    public interface IWorkItemBulkOperationCallback {
        Response preOperationChecks() throws Exception;

        void preItemCheck(String workItemId) throws Exception;

        void performOperation(String workItemId) throws Exception;
    }

}
