/*
 * Creates, per call, a new TeamResourceOperation that carries the two persistence objects held
 * here together with one assignment and one data mode; the factory keeps no other state, so one
 * instance can serve any number of assignments.
 */
package com.alnono.roadmap.common.rest.services.workitems.teamresource;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;

/**
 * Builds the operation that sets a team and resource assignment.
 */
public class TeamResourceOperationFactory {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioTeamPersistence teamPersistence;

    public TeamResourceOperationFactory(PortfolioWorkItemPersistence workItemPersistence, PortfolioTeamPersistence teamPersistence) {
        this.workItemPersistence = workItemPersistence;
        this.teamPersistence = teamPersistence;
    }

    public TeamResourceOperation create(DataMode dataMode, RestTeamResourceAssignment assignment) {
        // The constructor takes the assignment before the data mode, which is the reverse of this
        // method's parameter order.
        return new TeamResourceOperation(workItemPersistence, teamPersistence, assignment, dataMode);
    }
}
