/*
 * Sets release-stream or team-resource assignments on a batch of work items by handing
 * WorkItemBulkUtil.performInBulk a callback with three parts. preOperationChecks validates the
 * shared assignment once and can abort the whole request. preItemCheck rejects items whose type is
 * not assignable, and performOperation writes the assignment for one item. Both methods pass
 * enrichWorkItemResult as false and pass replanning through unchanged to the persistence call.
 */
package com.alnono.roadmap.common.rest.utils;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import java.util.List;

import javax.ws.rs.core.Response;

public class WorkItemAssignmentUtils {

    /**
     * performInBulk calls preOperationChecks only after it finds an existing item. So a null or
     * invalid assignment is reported only if at least one id resolves; otherwise the caller gets
     * entity-not-found.
     */
    public static Response setReleaseStreamAssignment(final CommonWorkItemService baseService,
            List<RestVersionedId> workItemIds, final String expectedPlanVersion,
            final RestReleaseStreamAssignment assignment, final boolean replanning, boolean isBulkOperation)
            throws Exception {
        // perform operation in bulk
        return WorkItemBulkUtil.performInBulk(workItemIds, expectedPlanVersion, baseService, false, isBulkOperation,
                new WorkItemBulkUtil.IWorkItemBulkOperationCallback() {

                    @Override
                    public void performOperation(String workItemId) throws Exception {
                        // Called only for items that passed every check, so the stream and release
                        // ids were already validated before this point.
                        data().workItems().setStreamReleaseAssignment(workItemId, assignment.getStreamId(),
                                assignment.getReleaseId(),
                                replanning);
                    }

                    @Override
                    public Response preOperationChecks() throws Exception {
                        // null assignments are rejected
                        if (assignment == null) {
                            return ResponseBuilder.badRequest(RestMessaging.error("no assignment supplied"));
                        }

                        // check whether stream and release exist
                        if (assignment.getStreamId() == null) {
                            // A stream is mandatory, and a null stream id fails before any
                            // existence lookup is made.
                            return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
                        }
                        if (!data().streams().exists(assignment.getStreamId())) {
                            return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
                        }

                        // The release is optional; when one is given, it is validated against the
                        // stream id by the work-items persistence.
                        if (assignment.getReleaseId() != null) {
                            boolean valid = data().workItems().validateStreamReleaseAssignment(assignment.getStreamId(),
                                    assignment.getReleaseId());
                            if (!valid) {
                                return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
                            }
                        }

                        // Returning null means the checks passed and the bulk loop continues.
                        return null;
                    }

                    @Override
                    public void preItemCheck(String workItemId) throws Exception {
                        // The thrown message does not reach the result; performInBulk records the
                        // item only as "pre-item-check-failed".
                        if (!WorkItemServiceUtils.isAssignable(workItemId)) {
                            throw new Exception("type-not-assignable");
                        }
                    }
                });
    }

    public static Response setTeamResourceAssignment(final CommonWorkItemService baseService,
            List<RestVersionedId> workItemIds, final String expectedPlanVersion,
            final RestTeamResourceAssignment suppliedAssignment, final boolean replanning, boolean isBulkOperation)
            throws Exception {
        // convert null values to a rest assignment object - one location to handle nulls
        final RestTeamResourceAssignment assignment;
        // From here on the local assignment is never null, so its getters can be called below
        // without null checks.
        if (suppliedAssignment == null) {
            assignment = new RestTeamResourceAssignment(null);
        }
        else {
            assignment = suppliedAssignment;
        }

        // perform operation in bulk
        return WorkItemBulkUtil.performInBulk(workItemIds, expectedPlanVersion, baseService, false, isBulkOperation,
                new WorkItemBulkUtil.IWorkItemBulkOperationCallback() {

                    @Override
                    public void performOperation(String workItemId) throws Exception {
                        // Team and resource ids are passed on as given, including null values.
                        data().workItems().setTeamResourceAssignment(workItemId, assignment.getTeamId(),
                                assignment.getResourceIds(), replanning);
                    }

                    @Override
                    public Response preOperationChecks() throws Exception {
                        // null assignments are rejected
                        if (assignment == null) {
                            return ResponseBuilder.badRequest(RestMessaging.error("no assignment supplied"));
                        }

                        // check whether team exists
                        if (assignment.getTeamId() != null) {
                            if (!data().teams().exists(assignment.getTeamId())) {
                                return ResponseBuilder.badRequest(RestMessaging.error("invalid-team-assignment"));
                            }
                        }

                        // Resources are validated only when at least one id is given, and they are
                        // checked together with the team id, which may be null here.
                        if (assignment.getResourceIds() != null && assignment.getResourceIds().size() > 0) {
                            boolean valid = data().workItems().validateTeamResourceAssignment(assignment.getTeamId(),
                                    assignment.getResourceIds());
                            if (!valid) {
                                return ResponseBuilder.badRequest(RestMessaging.error("invalid-team-assignment"));
                            }
                        }

                        return null;
                    }

                    @Override
                    public void preItemCheck(String workItemId) throws Exception {
                        // This is the same assignability rule that stream assignments use.
                        if (!WorkItemServiceUtils.isAssignable(workItemId)) {
                            throw new Exception("type-not-assignable");
                        }
                    }
                });
    }

    /**
     * Shortcut to the persistence layer held by Context, fetched again on each call.
     */
    private static IPersistenceLayer data() {
        return Context.getPersistenceLayer();
    }

}
