/*
 * Holds the persistence services shared across requests and builds a StatusOperation for each
 * batch of status changes. The factory keeps no per-request state, since the data mode and the
 * status map arrive only through create, so one factory instance can serve any number of batches.
 */
package com.alnono.roadmap.common.rest.services.workitems.status;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;

import java.util.Map;

public class StatusOperationFactory {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioEstimatePersistence estimatePersistence;
    private final PortfolioStreamPersistence streamPersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final PortfolioPlanPersistence planPersistence;

    public StatusOperationFactory(PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
        PortfolioStreamPersistence streamPersistence, PortfolioTeamPersistence teamPersistence, PortfolioPlanPersistence planPersistence) {
        this.workItemPersistence = workItemPersistence;
        this.estimatePersistence = estimatePersistence;
        this.streamPersistence = streamPersistence;
        this.teamPersistence = teamPersistence;
        this.planPersistence = planPersistence;
    }


    /**
     * Returns a new operation on each call. The statuses map is handed over as the same reference
     * and is not copied, so changes made to it after this call are seen by the operation's checks
     * and writes.
     */
    public StatusOperation create(DataMode dataMode, Map<String, RestWorkItemStatus> statuses) {
        return new StatusOperation(workItemPersistence, estimatePersistence, streamPersistence, teamPersistence, planPersistence, dataMode, statuses);
    }
}
