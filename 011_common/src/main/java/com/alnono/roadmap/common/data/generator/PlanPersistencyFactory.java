/*
 * Spring component that receives the active-objects utilities and thirteen entity persistences
 * through constructor injection and passes all of them to a new PlanPersistency on each create
 * call. It holds no state besides these references, so create can be called any number of times.
 * Each result is a separate PlanPersistency built over the same shared service instances. Adding a
 * persistence means extending the fields, this constructor and the create call together.
 */
package com.alnono.roadmap.common.data.generator;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates the persistency that stores generated plans through the persistence services.
 */
@Component
public class PlanPersistencyFactory {

    /**
     * Every field is final and assigned only by the constructor, so each persistency created here
     * shares the same service instances.
     */
    private final ActiveObjectsUtilities activeObjectsUtilities;
    /**
     * Comes from the services package, unlike the twelve entity persistences that follow.
     */
    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioPersonPersistence personPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioStagePersistence stagePersistence;
    private final PortfolioSkillPersistence skillPersistence;
    private final PortfolioAbilityPersistence abilityPersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final PortfolioResourcePersistence resourcePersistence;
    private final PortfolioReleasePersistence releasePersistence;
    private final PortfolioStreamPersistence streamPersistence;
    /**
     * The three interval persistences cover availability, presence and absence spans, matching the
     * interval lists that resources and persons expose.
     */
    private final PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence;
    private final PortfolioPresenceIntervalPersistence presenceIntervalPersistence;
    private final PortfolioAbsenceIntervalPersistence absenceIntervalPersistence;

    /**
     * Spring resolves each of the fourteen parameters by type, so startup fails if any bean is
     * missing or ambiguous.
     */
    @Autowired
    public PlanPersistencyFactory(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence,
            PortfolioPersonPersistence personPersistence, PortfolioWorkItemPersistence workItemPersistence,
            PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
            PortfolioAbilityPersistence abilityPersistence, PortfolioTeamPersistence teamPersistence,
            PortfolioResourcePersistence resourcePersistence, PortfolioReleasePersistence releasePersistence,
            PortfolioStreamPersistence streamPersistence,
            PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
            PortfolioPresenceIntervalPersistence presenceIntervalPersistence,
            PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
        // No null checks; a null here would only surface when PlanPersistency uses that service.
        this.activeObjectsUtilities = activeObjectsUtilities;
        this.planPersistence = planPersistence;
        this.personPersistence = personPersistence;
        this.workItemPersistence = workItemPersistence;
        this.stagePersistence = stagePersistence;
        this.skillPersistence = skillPersistence;
        this.abilityPersistence = abilityPersistence;
        this.teamPersistence = teamPersistence;
        this.resourcePersistence = resourcePersistence;
        this.releasePersistence = releasePersistence;
        this.streamPersistence = streamPersistence;
        this.availabilityIntervalPersistence = availabilityIntervalPersistence;
        this.presenceIntervalPersistence = presenceIntervalPersistence;
        this.absenceIntervalPersistence = absenceIntervalPersistence;
    }

    /**
     * Returns a new instance on every call; nothing is cached between calls.
     */
    public IPlanPersistency create() {
        // Arguments are positional, so their order must match PlanPersistency's constructor; it is
        // the same order as this class's fields.
        return new PlanPersistency(activeObjectsUtilities, planPersistence, personPersistence, workItemPersistence,
                stagePersistence, skillPersistence, abilityPersistence, teamPersistence, resourcePersistence,
                releasePersistence, streamPersistence, availabilityIntervalPersistence, presenceIntervalPersistence,
                absenceIntervalPersistence);
    }
}
