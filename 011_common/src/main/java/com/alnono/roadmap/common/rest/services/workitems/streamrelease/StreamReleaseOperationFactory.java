/*
 * Builds an Operation for assigning work items to a stream and optionally a release.
 * preOperationChecks validates the assignment once, preItemCheck rejects each item whose type
 * cannot be assigned, and performOperation writes the assignment for each item. The data mode
 * chosen at creation decides whether the write goes to replanning data.
 */
package com.alnono.roadmap.common.rest.services.workitems.streamrelease;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.common.Operation;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import javax.ws.rs.core.Response;

/**
 * Builds the operation that sets a stream and release assignment.
 */
public class StreamReleaseOperationFactory {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioStreamPersistence streamPersistence;
    private final WorkItemConstraintChecker workItemConstraintChecker;

    public StreamReleaseOperationFactory(PortfolioWorkItemPersistence workItemPersistence, PortfolioStreamPersistence streamPersistence) {
        this.workItemPersistence = workItemPersistence;
        this.streamPersistence = streamPersistence;
        this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
    }

    /**
     * dataMode and assignment are captured by the returned operation and read in each of its
     * steps.
     */
    public Operation create(final DataMode dataMode, final RestReleaseStreamAssignment assignment) {
        return new Operation() {

            @Override
            public Response preOperationChecks() throws Exception {
                if (assignment == null) {
                    return ResponseBuilder.badRequest(RestMessaging.error("no assignment supplied"));
                }
                // A missing stream id fails before the existence lookup is made.
                if (assignment.getStreamId() == null || !streamPersistence.exists(assignment.getStreamId())) {
                    return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
                }
                // The release is optional, but when given it must belong to the stream.
                if (assignment.getReleaseId() != null && !workItemPersistence.validateStreamReleaseAssignment(assignment.getStreamId(), assignment.getReleaseId())) {
                    return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
                }
                return null;
            }

            @Override
            public void preItemCheck(String workItemId) throws Exception {
                // isAssignable returns null for an assignable item; any other value throws an
                // Exception carrying the key type-not-assignable as its message.
                if (workItemConstraintChecker.isAssignable(workItemId) != null) {
                    throw new Exception("type-not-assignable");
                }
            }

            @Override
            public void performOperation(String workItemId) throws Exception {
                // Only DataMode.Replanning gives true, so DataMode.Default passes false. The
                // release id may be null here, as the checks above allow.
                workItemPersistence.setStreamReleaseAssignment(workItemId, assignment.getStreamId(), assignment.getReleaseId(), dataMode == DataMode.Replanning);
            }
        };
    }
}
