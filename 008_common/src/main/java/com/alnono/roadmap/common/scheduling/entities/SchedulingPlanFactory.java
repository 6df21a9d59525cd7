/*
 * Builds scheduling plans by id. Each call to create hands the requested plan id, together with
 * the seven persistence services injected once into this component, to a new LocalSchedulingPlan,
 * which is returned as a FullContentSchedulingPlan. Every plan built here shares the same service
 * instances, but each call yields a separate plan object.
 */
package com.alnono.roadmap.common.scheduling.entities;

import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring builds this once and injects all seven persistence services through the constructor. They
 * are kept in final fields and reused for every plan created.
 */
@Component
public class SchedulingPlanFactory {

    /**
     * Every plan this factory creates gets these instances; the fields are final and set only in
     * the constructor.
     */
    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioThemePersistence themePersistence;
    private final PortfolioStagePersistence stagePersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final PortfolioStreamPersistence streamPersistence;
    private final PortfolioSprintPersistence sprintPersistence;

    @Autowired
    public SchedulingPlanFactory(PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
                                 PortfolioThemePersistence themePersistence, PortfolioStagePersistence stagePersistence,
                                 PortfolioTeamPersistence teamPersistence, PortfolioStreamPersistence streamPersistence,
                                 PortfolioSprintPersistence sprintPersistence) {
        this.planPersistence = planPersistence;
        this.workItemPersistence = workItemPersistence;
        this.themePersistence = themePersistence;
        this.stagePersistence = stagePersistence;
        this.teamPersistence = teamPersistence;
        this.streamPersistence = streamPersistence;
        this.sprintPersistence = sprintPersistence;
    }

    /**
     * A new plan is built on each call, even for an id requested before, so callers never share a
     * plan object. The id is passed on without any check, and any exception thrown while building
     * the plan reaches the caller through the broad throws clause.
     */
    public FullContentSchedulingPlan create(String planId) throws Exception {
        return new LocalSchedulingPlan(planId, planPersistence, workItemPersistence,
                themePersistence, stagePersistence, teamPersistence, streamPersistence, sprintPersistence);
    }
}
