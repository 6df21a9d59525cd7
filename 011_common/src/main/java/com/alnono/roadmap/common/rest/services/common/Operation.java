package com.alnono.roadmap.common.rest.services.common;

import javax.ws.rs.core.Response;

/**
 * One change applied to one or many work items by the {@link OperationExecutor}: the request-wide
 * checks run once, then each item is checked and changed.
 */
public abstract class Operation {

    /**
     * Checks the request as a whole. Returns the response to answer with when it is rejected, or
     * null to go on.
     */
    public Response preOperationChecks() throws Exception {
        return null;
    }

    /**
     * Checks one item; throws with the reason as message when the item is rejected.
     */
    public void preItemCheck(String workItemId) throws Exception {
    }

    /**
     * Changes one item.
     */
    public abstract void performOperation(String workItemId) throws Exception;
}
