/*
 * Applies a batch of requested work-item status changes, keyed by work item id, for one data mode.
 * preItemCheck reads one item's requested team/sprint/resource and stream/release assignments and
 * checks them against persistence. When a check fails it throws an Exception whose message is a
 * short error code. performOperation writes the status and assignments to replanning or regular
 * data, depending on the mode, and settles estimates when the item is completed. Both methods look
 * up the item in the same statuses map.
 */
package com.alnono.roadmap.common.rest.services.workitems.status;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.DefaultEstimateExtractor;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.common.Operation;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.util.Map;

public class StatusOperation extends Operation {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioEstimatePersistence estimatePersistence;
    private final PortfolioStreamPersistence streamPersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final DataMode dataMode;
    /**
     * Requested changes keyed by work item id. Every id passed to preItemCheck or performOperation
     * needs an entry here, because a missing one leaves status null and the next getter call
     * throws a NullPointerException.
     */
    private final Map<String, RestWorkItemStatus> statuses;
    private final WorkItemConstraintChecker workItemConstraintChecker;
    private final DefaultEstimateExtractor defaultEstimateExtractor;

    public StatusOperation(PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence, PortfolioStreamPersistence streamPersistence,
        PortfolioTeamPersistence teamPersistence, PortfolioPlanPersistence planPersistence, DataMode dataMode, Map<String, RestWorkItemStatus> statuses) {
        this.workItemPersistence = workItemPersistence;
        this.estimatePersistence = estimatePersistence;
        this.streamPersistence = streamPersistence;
        this.teamPersistence = teamPersistence;
        this.dataMode = dataMode;
        this.statuses = statuses;
        this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
        // planPersistence is used only to build the extractor and is not kept as a field.
        this.defaultEstimateExtractor = new DefaultEstimateExtractor(workItemPersistence, planPersistence);
    }

    @Override
    public void preItemCheck(String workItemId) throws Exception {
        // A non-null result means the item cannot take assignments. Its text is dropped and only
        // the fixed code is thrown.
        String constraintCheck = workItemConstraintChecker.isAssignable(workItemId);
        if (constraintCheck != null) {
            throw new Exception("type-not-assignable");
        }

        RestWorkItemStatus status = statuses.get(workItemId);

        RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
        if (teamResourceAssignment != null) {
            // A null team id skips the existence check, so a resource-only assignment still
            // reaches the sprint validation below.
            if (teamResourceAssignment.getTeamId() != null && !teamPersistence.exists(teamResourceAssignment.getTeamId())) {
                throw new Exception("invalid-team-assignment");
            }

            // Resources are validated only when the list is non-empty, and the team and sprint ids
            // may be null when they are passed on.
            if (teamResourceAssignment.getResourceIds() != null && teamResourceAssignment.getResourceIds().size() > 0) {
                boolean valid = workItemPersistence.validateTeamSprintResourceAssignment(teamResourceAssignment.getTeamId(),
                    teamResourceAssignment.getSprintId(),
                    teamResourceAssignment.getResourceIds());

                if (!valid) {
                    throw new Exception("invalid-team-assignment");
                }
            }
        }

        RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();
        if (streamReleaseAssignment != null) {
            // Unlike the team case, a stream assignment must name a stream. The release is
            // optional and is checked against the stream only when it is given.
            if (streamReleaseAssignment.getStreamId() == null) {
                throw new Exception("invalid-stream-assignment");
            }

            if (!streamPersistence.exists(streamReleaseAssignment.getStreamId())) {
                throw new Exception("invalid-stream-assignment");
            }

            if (streamReleaseAssignment.getReleaseId() != null) {
                boolean valid = workItemPersistence.validateStreamReleaseAssignment(streamReleaseAssignment.getStreamId(), streamReleaseAssignment.getReleaseId());
                if (!valid) {
                    throw new Exception("invalid-stream-assignment");
                }
            }
        }
    }

    @Override
    public void performOperation(String workItemId) throws Exception {
        // In Replanning mode every write below goes to replanning data, and any other mode writes
        // regular data.
        final boolean isReplanning = dataMode == DataMode.Replanning;
        RestWorkItemStatus status = statuses.get(workItemId);

        RestTeamResourceAssignment teamResourceAssignment = status.getTeamResourceAssignment();
        RestReleaseStreamAssignment streamReleaseAssignment = status.getStreamReleaseAssignment();

        if (isReplanning) {
            workItemPersistence.setReplanningStatus(workItemId, status.getStatus());
        } else {
            workItemPersistence.setStatus(workItemId, status.getStatus());
        }

        if (streamReleaseAssignment != null) {
            workItemPersistence.setStreamReleaseAssignment(workItemId,
                streamReleaseAssignment.getStreamId(),
                streamReleaseAssignment.getReleaseId(),
                isReplanning);
        }

        if (teamResourceAssignment != null) {
            workItemPersistence.setTeamSprintResourceAssignment(workItemId,
                teamResourceAssignment.getTeamId(),
                teamResourceAssignment.getSprintId(),
                teamResourceAssignment.getResourceIds(),
                isReplanning);
        }

        // Completion settles estimates. In replanning mode only the replanning total is zeroed
        // (for example, a 5.0 total becomes 0.0), and nothing else is removed.
        if (WorkItemStatus.COMPLETED.equals(status.getStatus())) {
            if(isReplanning) {
                estimatePersistence.setTotalEstimate(workItemId, new RestEstimate(0.0), DataMode.Replanning);
            } else {
                // Current estimates are copied to original before they are cleared, so the order
                // matters: clearing first would leave nothing to copy. The extractor's default
                // estimate is passed along for the copy to use.
                Optional<Double> defaultEstimate = defaultEstimateExtractor.defaultEstimateForWorkItem(workItemId);
                estimatePersistence.copyCurrentToOriginalEstimates(workItemId, defaultEstimate, false);
                workItemPersistence.clearEstimatesForWorkItem(workItemId, false, false);

                // Outside replanning, completing an item drops its replanning team, release,
                // stream and status, removes its resource assignments through the list call, and
                // finally clears estimates again with the first flag set to true.
                workItemPersistence.deleteReplanningTeam(workItemId);
                workItemPersistence.deleteReplanningRelease(workItemId);
                workItemPersistence.deleteReplanningStream(workItemId);
                workItemPersistence.deleteResourceAssignments(Lists.newArrayList(workItemId), true);
                workItemPersistence.deleteReplanningStatus(workItemId);
                workItemPersistence.clearEstimatesForWorkItem(workItemId, true, false);
            }
        }
    }
}
