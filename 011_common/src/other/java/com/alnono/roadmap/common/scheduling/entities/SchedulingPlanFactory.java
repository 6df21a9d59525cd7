/*
 * Spring component that holds the six persistence services and passes them to SchedulingPlan,
 * whose constructor is package-private, so plans outside this package are built through create.
 * The services are injected once through the constructor and shared by every plan this factory
 * builds.
 */
package com.alnono.roadmap.common.scheduling.entities;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SchedulingPlanFactory {

    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioThemePersistence themePersistence;
    private final PortfolioStagePersistence stagePersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final PortfolioStreamPersistence streamPersistence;

    @Autowired
    public SchedulingPlanFactory(
        PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
        PortfolioThemePersistence themePersistence, PortfolioStagePersistence stagePersistence,
        PortfolioTeamPersistence teamPersistence, PortfolioStreamPersistence streamPersistence
    ) {
        this.planPersistence = planPersistence;
        this.workItemPersistence = workItemPersistence;
        this.themePersistence = themePersistence;
        this.stagePersistence = stagePersistence;
        this.teamPersistence = teamPersistence;
        this.streamPersistence = streamPersistence;
    }

    /**
     * Each call builds a new plan and runs every load query again; nothing is cached between
     * calls. Exceptions from loading, including PersistenceException when the id matches no plan,
     * pass straight to the caller.
     */
    public SchedulingPlan create(String planId) throws Exception {
        return new SchedulingPlan(planId, planPersistence, workItemPersistence, themePersistence, stagePersistence, teamPersistence, streamPersistence);
    }
}
