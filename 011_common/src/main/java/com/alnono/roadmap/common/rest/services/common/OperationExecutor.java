/*
 * Runs one Operation on work items in a fixed order. The request-wide check always comes first and
 * can end the call with its own response. After that, each item gets its item check and then the
 * change. execute handles the single item of an entity context and answers with the context's
 * update response, while executeInBulk walks the ids of a bulk context and gathers a success or
 * fail for each into one result.
 */
package com.alnono.roadmap.common.rest.services.common;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.EntityIdentifier;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import javax.ws.rs.core.Response;

import org.springframework.stereotype.Component;

/**
 * Runs an {@link Operation} on the work item of an entity context, or on each work item of a bulk
 * context.
 */
@Component
public class OperationExecutor {

    /**
     * Reason code recorded for any item whose preItemCheck throws; the exception's own message is
     * not passed on.
     */
    private static final String PRE_ITEM_CHECK_FAILED = "pre-item-check-failed";

    /**
     * A rejected item answers 400 "pre-item-check-failed".
     */
    public Response execute(EntityContext<IWorkItem> entityContext, Operation operation) throws Exception {
        // A non-null response stops the call before any item is checked or changed.
        Response preOperationResponse = operation.preOperationChecks();
        if (preOperationResponse != null) {
            return preOperationResponse;
        }

        // Any exception from the item check becomes a bad request; exceptions from
        // performOperation below are not caught here and propagate to the caller.
        try {
            operation.preItemCheck(entityContext.getEntityId());
        } catch (Exception e) {
            return ResponseBuilder.badRequest(RestMessaging.error(PRE_ITEM_CHECK_FAILED));
        }

        operation.performOperation(entityContext.getEntityId());
        return entityContext.okForEntityUpdate();
    }

    /**
     * A rejected item is reported as "pre-item-check-failed" in the result and the others go on.
     */
    public Response executeInBulk(BulkEntityContext<IWorkItem> entityContext, Operation operation) throws Exception {
        Response preOperationResponse = operation.preOperationChecks();
        if (preOperationResponse != null) {
            return preOperationResponse;
        }

        for (EntityIdentifier entityIdentifier : entityContext.getEntityIds()) {
            String workItemId = entityIdentifier.getId();
            try {
                operation.preItemCheck(workItemId);
            } catch (Exception e) {
                // The failure is recorded and the loop moves on, so one rejected id does not stop
                // the others; an exception from performOperation instead leaves the method and the
                // remaining ids are not visited.
                entityContext.addFail(workItemId, PRE_ITEM_CHECK_FAILED);
                continue;
            }
            operation.performOperation(workItemId);
            entityContext.addSuccess(workItemId);
        }
        // Example: for three ids where only the second fails its check, the first and third are
        // added as successes and the second as a fail before the result is built.
        return entityContext.createResult();
    }
}
