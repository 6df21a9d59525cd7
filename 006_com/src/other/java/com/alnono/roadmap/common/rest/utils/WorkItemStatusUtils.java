/*
 * Applies per-item status changes, with optional team/resource and stream/release assignments, to
 * a list of work items through WorkItemBulkUtil.performInBulk. The anonymous callback supplies
 * three hooks. A plan-level check never objects. A per-item check validates the requested
 * assignments and throws an exception whose message is a short code. The operation writes the
 * status, the assignments and, for completed items, estimate changes. The replanning flag selects
 * the replanning fields instead of the current ones throughout, and all writes go through the
 * persistence layer from Context.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * class to group utility functions for updating work item stati over various rest endpoints
 */
public final class WorkItemStatusUtils {

    /**
     * sets the status infomration for the given set of items.
     *
     * @param baseService the service to use for the bulk routine
     * @param workItems the ids of the items to set
     * @param expectedPlanVersion the expected plan version (or null)
     * @param stati stati to set per item id
     * @param replanning if replanning stati should be set
     * @param isBulkOperation if the operation is to be considered a bulk operation
     * @return the REST response in case an error occured
     */
    public static Response setWorkItemStatus(CommonWorkItemService baseService,
                                             List<RestVersionedId> workItems,
                                             String expectedPlanVersion,
                                             final Map<String, RestWorkItemStatus> stati,
                                             final boolean replanning,
                                             boolean isBulkOperation) throws Exception {
        return WorkItemBulkUtil.performInBulk(workItems, expectedPlanVersion, baseService, isBulkOperation, new WorkItemBulkUtil.IWorkItemBulkOperationCallback() {
            @Override
            public void performOperation(String workItemId) throws Exception {
                // Every id in workItems needs an entry in stati, since the status is dereferenced
                // without a null check.
                RestWorkItemStatus status = stati.get(workItemId);

                RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
                RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();

                // Replanning writes the replanning status; otherwise the current status is
                // overwritten.
                if (replanning) {
                    data().workItems().setReplanningStatus(workItemId, status.getStatus());
                } else {
                    data().workItems().setStatus(workItemId, status.getStatus());
                }

                // Assignments are optional: when one is missing no call is made, so the stored
                // assignment stays as it is. The replanning flag is passed on so the matching set
                // of fields is written.
                if (streamReleaseAssignment != null) {
                    data().workItems().setStreamReleaseAssignment(workItemId, streamReleaseAssignment.getStreamId(), streamReleaseAssignment.getReleaseId(), replanning);
                }

                if (teamResourceAssignment != null) {
                    data().workItems().setTeamResourceAssignment(workItemId, teamResourceAssignment.getTeamId(), teamResourceAssignment.getResourceIds(), replanning);
                }

                // Only a COMPLETED status triggers estimate changes. In replanning mode the total
                // estimate is set to 0.0. Otherwise the current estimates are copied to the
                // original estimates before any clearing, so the copy reads them first.
                if (WorkItemStatus.COMPLETED.equals(status.getStatus())) {
                    if (replanning) {
                        data().estimates().setTotalEstimate(workItemId, new RestEstimate(0.0), true, false);
                    } else {
                        Context.getPersistenceLayer().estimates().copyCurrentToOriginalEstimates(workItemId, false);
                        // Estimates are cleared twice: first with the leading flag false, and
                        // again with it true after the replanning team, release, stream, resource
                        // assignments and status have been deleted.
                        data().workItems().clearEstimatesForWorkItem(workItemId, false, false);
                        data().workItems().deleteReplanningTeam(workItemId);
                        data().workItems().deleteReplanningRelease(workItemId);
                        data().workItems().deleteReplanningStream(workItemId);
                        data().workItems().deleteResourceAssignments(Lists.newArrayList(workItemId), true);
                        data().workItems().deleteReplanningStatus(workItemId);
                        data().workItems().clearEstimatesForWorkItem(workItemId, true, false);
                    }
                }
            }

            @Override
            public Response preOperationChecks() throws Exception {
                // Returns null; no plan-wide check is done for status updates.
                return null;
            }

            @Override
            public void preItemCheck(String workItemId) throws Exception {
                if (!WorkItemConstraintChecker.isAssignable(workItemId)) {
                    throw new Exception("type-not-assignable");
                }
                RestWorkItemStatus status = stati.get(workItemId);

                RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
                if (teamResourceAssignment != null) {
                    // A null team id skips the existence check, but listed resource ids are still
                    // validated, with the null team id passed along.
                    if (teamResourceAssignment.getTeamId() != null) {
                        if (!data().teams().exists(teamResourceAssignment.getTeamId())) {
                            throw new Exception("invalid-team-assignment");
                        }
                    }

                    // A null or empty resource list needs no validation.
                    if (teamResourceAssignment.getResourceIds() != null && teamResourceAssignment.getResourceIds().size() > 0) {
                        // check if the given resource ids are part of the team
                        boolean valid = data().workItems().validateTeamResourceAssignment(teamResourceAssignment.getTeamId(), teamResourceAssignment.getResourceIds());
                        if (!valid) {
                            throw new Exception("invalid-team-assignment");
                        }
                    }
                }

                RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();
                if (streamReleaseAssignment != null) {
                    // Unlike the team id, a stream id is required whenever a stream/release
                    // assignment is given. The release id is optional, but when set it must pass
                    // validateStreamReleaseAssignment for that stream.
                    if (streamReleaseAssignment.getStreamId() == null) {
                        throw new Exception("invalid-stream-assignment");
                    }
                    if (!data().streams().exists(streamReleaseAssignment.getStreamId())) {
                        throw new Exception("invalid-stream-assignment");
                    }

                    if (streamReleaseAssignment.getReleaseId() != null) {
                        boolean valid = data().workItems().validateStreamReleaseAssignment(streamReleaseAssignment.getStreamId(), streamReleaseAssignment.getReleaseId());
                        if (!valid) {
                            throw new Exception("invalid-stream-assignment");
                        }
                    }
                }
            }
        });
    }

    /**
     * Shorthand for Context.getPersistenceLayer(), used by both callbacks.
     */
    private static IPersistenceLayer data() {
        return Context.getPersistenceLayer();
    }
}
