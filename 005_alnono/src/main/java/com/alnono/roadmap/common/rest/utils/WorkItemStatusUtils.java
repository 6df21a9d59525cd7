/*
 * Sets the status of one or many work items, in current or replanning mode, by handing
 * WorkItemBulkUtil.performInBulk a callback object. Its preItemCheck validates each item's
 * assignability and its team/resource and stream/release assignments, throwing an Exception whose
 * message names the failure; performOperation writes the status and assignments and, for a
 * completed status, clears estimates and replanning data. Both read the item's entry from the
 * stati map keyed by work item id.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public final class WorkItemStatusUtils
{
    public static Response setWorkItemStatus(final CommonWorkItemService baseService, final List<RestVersionedId> workItems, final String expectedPlanVersion, final Map<String, RestWorkItemStatus> stati, final boolean replanning, final boolean isBulkOperation) throws Exception
    {
        return WorkItemBulkUtil.performInBulk(workItems, expectedPlanVersion, baseService, true, isBulkOperation, new WorkItemBulkUtil.IWorkItemBulkOperationCallback(){

            @Override
            public Response preOperationChecks() throws Exception
            {
                // No request-wide check is made here; this always returns null.
                return null;
            }

            @Override
            public void preItemCheck(String workItemId) throws Exception
            {
              
                // Items that fail the assignability rule are rejected before any assignment is
                // checked.
                if (!WorkItemServiceUtils.isAssignable(workItemId)) {
                    throw new Exception("type-not-assignable");
                }
                
                // Precondition: stati holds an entry for every id passed in; a missing entry gives
                // a null status and a NullPointerException on the next line.
                RestWorkItemStatus status = stati.get(workItemId);
                RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
                
                if (teamResourceAssignment != null) {
                    // A null team id skips the team existence check, yet resource ids are still
                    // validated below together with that null team id.
                    if (teamResourceAssignment.getTeamId() != null) {
                        if(!data().teams().exists(teamResourceAssignment.getTeamId())) {
                            throw new Exception("invalid-team-assignment");
                        }
                    } 
                    if (teamResourceAssignment.getResourceIds() != null && teamResourceAssignment.getResourceIds().size() > 0) {

                        boolean valid = data().workItems().validateTeamResourceAssignment(teamResourceAssignment.getTeamId(), teamResourceAssignment.getResourceIds());
                        if (!valid) {
                            throw new Exception("invalid-team-assignment");
                        }
                    }
                }
                

                RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();

                if (streamReleaseAssignment != null) {
                    // A stream/release assignment needs a stream id and is rejected without one; a
                    // release id is optional, but when present it is validated together with the
                    // stream.
                    if (streamReleaseAssignment.getStreamId() != null) {
                        
                        if(!data().streams().exists(streamReleaseAssignment.getStreamId())) {
                            throw new Exception("invalid-stream-assignment");
                        }
                        
                        if (streamReleaseAssignment.getReleaseId() != null) {
                            boolean valid = data().workItems().validateStreamReleaseAssignment(streamReleaseAssignment.getStreamId(), streamReleaseAssignment.getReleaseId()); 

                            if (!valid) {
                                throw new Exception("invalid-stream-assignment");
                            }
                        }
                    } else {
                        throw new Exception("invalid-stream-assignment");
                    }
                }
            }

            @Override
            public void performOperation(String workItemId) throws Exception
            {
                // Status is written before the assignments, and the replanning flag decides both
                // which status field is set and is passed on to each assignment write.
                RestWorkItemStatus status = stati.get(workItemId);
                RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
                RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();
                    
                if (replanning) {
                    data().workItems().setReplanningStatus(workItemId, status.getStatus());
                } else {
                    data().workItems().setStatus(workItemId, status.getStatus());
                }

                // A null assignment makes no call, so the stored assignment is not touched here.
                if (streamReleaseAssignment != null) {
                    data().workItems().setStreamReleaseAssignment(workItemId, streamReleaseAssignment.getStreamId(), streamReleaseAssignment.getReleaseId(), replanning);
                }
                if (teamResourceAssignment != null) {
                    data().workItems().setTeamResourceAssignment(workItemId, teamResourceAssignment.getTeamId(), teamResourceAssignment.getResourceIds(), replanning);
                }

                // this cleans up all assignments as we are in completed state now. 
                if (WorkItemStatus.COMPLETED.equals(status.getStatus())) {
                    // when we are in replanning, set total estimate to 0
                    if (replanning) {
                        // In replanning mode only the replanning total estimate is zeroed;
                        // relations and other estimates are left as they are.
                        data().estimates().setTotalEstimate(workItemId, new RestEstimate(0d), DataMode.Replanning);
                    } else {
                        // Current estimates are copied to the originals first, before
                        // clearEstimatesForWorkItem runs; then replanning team, release, stream,
                        // resource assignments, replanning status and the remaining estimates are
                        // removed.
                        Context.getPersistenceLayer().estimates().copyCurrentToOriginalEstimates(workItemId, false);
                        data().workItems().clearEstimatesForWorkItem(workItemId, false, false);
                        data().workItems().deleteReplanningTeam(workItemId);
                        data().workItems().deleteReplanningRelease(workItemId);
                        data().workItems().deleteReplanningStream(workItemId);
                        data().workItems().deleteResourceAssignments(Lists.newArrayList(workItemId), true);
                        data().workItems().deleteReplanningStatus(workItemId);
                        data().workItems().clearEstimatesForWorkItem(workItemId, true, false);
                    }
                }
            }}
        );
    }

    /**
     * Same accessor as in WorkItemServiceUtils, fetching the persistence layer from Context on
     * each call.
     */
    private static IPersistenceLayer data()
    {
        return Context.getPersistenceLayer();
    }
}
