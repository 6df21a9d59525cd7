/*
 * Checks a team, sprint and resource assignment against the stored teams and work items, then
 * writes it onto each work item it is applied to. The constructor keeps both persistence objects
 * and the request, and builds a constraint checker on the same work item persistence.
 * preOperationChecks looks at the request as a whole, while preItemCheck and performOperation each
 * take one work item id. The data mode only decides the last flag of the write.
 */
package com.alnono.roadmap.common.rest.services.workitems.teamresource;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.common.Operation;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import javax.ws.rs.core.Response;

public class TeamResourceOperation extends Operation {

    private final PortfolioWorkItemPersistence workItemPersistence;

    private final PortfolioTeamPersistence teamPersistence;

    private final RestTeamResourceAssignment assignment;

    private final DataMode dataMode;

    private final WorkItemConstraintChecker workItemConstraintChecker;

    public TeamResourceOperation(PortfolioWorkItemPersistence workItemPersistence, PortfolioTeamPersistence teamPersistence, RestTeamResourceAssignment assignment, DataMode dataMode) {
        this.workItemPersistence = workItemPersistence;
        this.teamPersistence = teamPersistence;
        this.assignment = assignment;
        this.dataMode = dataMode;
        workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
    }

    @Override
    public Response preOperationChecks() throws Exception {
        // A missing request is refused before any persistence lookup.
        if (assignment == null) {
            return ResponseBuilder.badRequest(RestMessaging.error("no assignment supplied"));
        }
        // check if the team exists
        if (assignment.getTeamId() != null) {
            // A null team id skips this lookup, so a request without a team gets past this check.
            if (!teamPersistence.exists(assignment.getTeamId())) {
                return ResponseBuilder.badRequest(RestMessaging.error("invalid-team-assignment"));
            }
        }
        // check if combination of resource and team is ok
        if (assignment.getResourceIds() != null && assignment.getResourceIds().size() > 0) {
            // Runs only with at least one resource id; the team id and sprint id go in as they
            // are, null included.
            boolean valid = workItemPersistence.validateTeamSprintResourceAssignment(assignment.getTeamId(),
                    assignment.getSprintId(), assignment.getResourceIds());
            if (!valid) {
                return ResponseBuilder.badRequest(RestMessaging.error("invalid-team-assignment"));
            }
        }

        // Null means no check refused the request.
        return null;
    }

    @Override
    public void preItemCheck(String workItemId) throws Exception {
        // The checker returns null for an assignable item; any other text leads to the same fixed
        // message, and the checker's text is not passed on.
        String constraintCheck = workItemConstraintChecker.isAssignable(workItemId);
        if (constraintCheck != null) {
            throw new Exception("type-not-assignable");
        }
    }

    @Override
    public void performOperation(String workItemId) throws Exception {
        // The flag is true only in Replanning mode; Default writes with false. Resource ids may
        // still be null or empty here, since the checks above let that through.
        workItemPersistence.setTeamSprintResourceAssignment(workItemId, assignment.getTeamId(), assignment.getSprintId(),
                assignment.getResourceIds(), dataMode == DataMode.Replanning);
    }
}
