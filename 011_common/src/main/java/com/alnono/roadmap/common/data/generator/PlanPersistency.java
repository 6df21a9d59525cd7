/*
 * Builds a new plan from a generator configuration, saves it, and then fills in its settings,
 * teams, time plan and backlog in that fixed order. Each of those steps is handled by a helper
 * that the constructor builds from the injected entity persistence services; the instance keeps
 * only these final references. Every helper receives the plan returned by the save call, not the
 * unsaved object. A plan configuration built from the settings and the template is stored last,
 * keyed by the saved plan's id. Each step is timed and logged.
 */
package com.alnono.roadmap.common.data.generator;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.backlog.BacklogPersistency;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;
import com.alnono.roadmap.common.data.generator.settings.SettingsPersistency;
import com.alnono.roadmap.common.data.generator.teams.ITeamsConfiguration;
import com.alnono.roadmap.common.data.generator.teams.TeamsPersistency;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.generator.time.ITimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.time.TimePlanPersistency;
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
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

/**
 * Persists a plan built from a plan generator configuration.
 */
public class PlanPersistency implements IPlanPersistency {

    /**
     * Used only for the per-step and total timing lines written by persistPlan.
     */
    private static final Log LOGGER = Log.with(PlanPersistency.class);

    /**
     * Used twice: to save the bare plan first and, at the end, to attach its configuration by id.
     */
    private final PortfolioPlanPersistence planPersistence;
    private final SettingsPersistency settingsPersistency;
    private final TeamsPersistency teamsPersistency;
    private final BacklogPersistency backlogPersistency;
    private final TimePlanPersistency timePlanPersistency;

    public PlanPersistency(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence, PortfolioPersonPersistence personPersistence,
                           PortfolioWorkItemPersistence workItemPersistence, PortfolioStagePersistence stagePersistence,
                           PortfolioSkillPersistence skillPersistence, PortfolioAbilityPersistence abilityPersistence,
                           PortfolioTeamPersistence teamPersistence, PortfolioResourcePersistence resourcePersistence,
                           PortfolioReleasePersistence releasePersistence, PortfolioStreamPersistence streamPersistence,
                           PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
                           PortfolioPresenceIntervalPersistence presenceIntervalPersistence,
                           PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
        this.planPersistence = planPersistence;
        // The helpers are built here rather than injected, and each one gets only the entity
        // persistence services it writes through.
        this.settingsPersistency = new SettingsPersistency(stagePersistence, skillPersistence);
        this.backlogPersistency = new BacklogPersistency(activeObjectsUtilities, workItemPersistence);
        this.teamsPersistency = new TeamsPersistency(personPersistence, abilityPersistence, teamPersistence,
                resourcePersistence, availabilityIntervalPersistence, presenceIntervalPersistence, absenceIntervalPersistence);
        this.timePlanPersistency = new TimePlanPersistency(streamPersistence, releasePersistence);
    }

    @Override
    public IPlan persistPlan(IPlanGeneratorConfiguration configuration, PlanTemplate template) throws Exception {
        // Start time of the whole operation, used for the TOTAL log line.
        Long start = System.currentTimeMillis();

        // The plan starts unsaved, and all of its fields are set below before the first
        // persistence call.
        IPlan plan = new RestPlan(null, null, null);
        // Defaults for a newly generated plan: not in replanning, plan version 1, replanning
        // version 0.
        plan.setInReplanning(false);
        plan.setInStreamMode(false);
        plan.setPlanVersion(1L);
        plan.setReplanningVersion(0L);

        // orNull turns an absent title, description or replanning instant into a null field
        // instead of failing.
        plan.setTitle(configuration.getTitle().orNull());
        plan.setDetails(configuration.getDescription().orNull());
        plan.setDate(configuration.getReplanningInstant().orNull());
        // Overrides the false stream mode set a few lines above with the configured value.
        plan.setInStreamMode(configuration.isStreamMode());

        // Each later step needs this saved instance. An exception from any step leaves persistPlan
        // and skips the steps after it.
        final IPlan persistedPlan = planPersistence.persist(plan);
        // now is reset after each step, so each log line shows only that step's duration; for
        // example, now=1000 and a step ending at 1250 logs 250ms.
        Long now = System.currentTimeMillis();

        ISettingsConfiguration settingsConfiguration = configuration.getSettingsConfiguration();
        settingsPersistency.persistSettings(settingsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Settings:\t" + (System.currentTimeMillis() - now) + "ms");
        now = System.currentTimeMillis();

        ITeamsConfiguration teamsConfiguration = configuration.getTeamsConfiguration();
        teamsPersistency.persist(teamsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Teams:\t" + (System.currentTimeMillis() - now) + "ms");
        now = System.currentTimeMillis();

        ITimePlanConfiguration timePlanConfiguration = configuration.getTimePlanConfiguration();
        timePlanPersistency.persist(timePlanConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] TimePlan:\t" + (System.currentTimeMillis() - now) + "ms");
        now = System.currentTimeMillis();

        IBacklogConfiguration backlogConfiguration = configuration.getBacklogConfiguration();
        backlogPersistency.persistBacklog(backlogConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Backlog:\t" + (System.currentTimeMillis() - now) + "ms");
        now = System.currentTimeMillis();

        // Uses the same settings configuration object that was passed to settingsPersistency.
        RestPlanConfiguration config = createPlanConfiguration(settingsConfiguration, template);

        // Runs after all helpers and relies on the id assigned when the plan was saved.
        planPersistence.setPlanConfiguration(persistedPlan.getId(), config);
        // Measured from start, so this figure also covers the initial plan save and the
        // configuration write, not just the four logged steps.
        LOGGER.info("[persistPlan] TOTAL:\t" + (System.currentTimeMillis() - start) + "ms");
        return persistedPlan;
    }

    /**
     * Copies five settings values into constructor positions 1, 2, 4, 5 and 6 and puts the
     * template at position 14; the other fifteen of the twenty-one arguments are passed as null.
     */
    private RestPlanConfiguration createPlanConfiguration(ISettingsConfiguration configuration, PlanTemplate template) {
        boolean enableSprintExceededWarnings = configuration.isSprintWarningsEnabled();
        boolean hasSprintConstraint = configuration.isSprintConstraintEnabled();
        long minimumLoadForUnstructuredEpics = configuration.getMinimumWorkLoadForUnstructuredEpics();
        long maxAssignableResourcesPerStory = configuration.getMaxAssignableResourcesPerStory();
        String planningUnit = configuration.getPlanningUnit();

        RestPlanConfiguration planConfiguration =
                new RestPlanConfiguration(enableSprintExceededWarnings, hasSprintConstraint,
                        null, minimumLoadForUnstructuredEpics, maxAssignableResourcesPerStory, planningUnit, null,
                        null, null, null, null,
                        null, null, template,
                        null, null, null, null, null, null, null);
        return planConfiguration;
    }

}
