/*
 * Creates a new plan and its contents from a generator configuration and stores them in fixed
 * stages. The constructor builds four stage persisters (settings, teams, time plan, backlog) from
 * the injected entity persistence services. persistPlan first stores a bare plan, then hands the
 * stored plan to each stage persister in turn and logs each stage's elapsed milliseconds. It
 * finishes by storing a plan configuration built from the settings configuration and the template,
 * and returns the stored plan.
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

/**
 * Each instance owns its stage persisters, so they share its lifetime and are not shared with
 * other instances.
 */
public class PlanPersistency implements IPlanPersistency {

    private final static Log LOGGER = Log.with(PlanPersistency.class);

    private final PortfolioPlanPersistence planPersistence;
    private final SettingsPersistency settingsPersistency;
    private final TeamsPersistency teamsPersistency;
    private final BacklogPersistency backlogPersistency;
    private final TimePlanPersistency timePlanPersistency;

    /**
     * Only the backlog stage receives activeObjectsUtilities and the event listener extension;
     * each remaining service goes to exactly one stage, except the plan persistence, which this
     * class keeps for itself.
     */
    public PlanPersistency(ActiveObjectsUtilities activeObjectsUtilities, ItemEventListenerExtension eventListenerExtension, PortfolioPlanPersistence persistency,
            PortfolioPersonPersistence personPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
                           PortfolioAbilityPersistence abilityPersistence, PortfolioTeamPersistence teamPersistence, PortfolioResourcePersistence resourcePersistence,
                           PortfolioSprintPersistence sprintPersistence, PortfolioReleasePersistence releasePersistence,
                           PortfolioStreamPersistence streamPersistence, PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
                           PortfolioPresenceIntervalPersistence presenceIntervalPersistence, PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
        this.planPersistence = persistency;
        this.settingsPersistency = new SettingsPersistency(stagePersistence, skillPersistence);
        this.backlogPersistency = new BacklogPersistency(activeObjectsUtilities, workItemPersistence, eventListenerExtension);
        this.teamsPersistency = new TeamsPersistency(personPersistence, abilityPersistence, teamPersistence, resourcePersistence, sprintPersistence,
                                                     availabilityIntervalPersistence, presenceIntervalPersistence, absenceIntervalPersistence);
        this.timePlanPersistency = new TimePlanPersistency(streamPersistence, releasePersistence);
    }

    @Override
    public IPlan persistPlan(IPlanGeneratorConfiguration configuration, PlanTemplate template) throws Exception {
        // Taken once before any work, so the TOTAL log line covers the bare plan, all four stages
        // and the configuration step, which has no log line of its own.
        Long start = System.currentTimeMillis();
        // 1. set all basic information
        IPlan plan = new RestPlan(null, null, null);
        // Stream mode is set false here and then overwritten from the configuration below, so the
        // configuration's value is the one that is stored.
        plan.setInReplanning(false);
        plan.setInStreamMode(false);
        // A fresh plan starts at plan version 1 and scheduling version 1, with replanning version
        // 0.
        plan.setPlanVersion(1L);
        plan.setSchedulingVersion(1L);
        plan.setReplanningVersion(0L);
        // orNull turns an absent optional value into a null field instead of failing.
        plan.setTitle(configuration.getTitle().orNull());
        plan.setDetails(configuration.getDescription().orNull());
        plan.setDate(configuration.getReplanningInstant().orNull());
        plan.setInStreamMode(configuration.isStreamMode());
        // Every later stage receives the returned plan rather than the local one, and its id is
        // the key used when the configuration is stored at the end.
        IPlan persistedPlan = planPersistence.persist(plan);

        // 2. persist settings firsts
        Long now = System.currentTimeMillis();
        // Kept in a local because the same settings configuration is read again to build the plan
        // configuration in the last step.
        ISettingsConfiguration settingsConfiguration = configuration.getSettingsConfiguration();
        settingsPersistency.persistSettings(settingsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Settings:\t" + (System.currentTimeMillis() - now) + "ms");

        // 3. teams
        now = System.currentTimeMillis();
        ITeamsConfiguration teamsConfiguration = configuration.getTeamsConfiguration();
        // Stages run one after another in this method; an exception from any stage propagates out
        // of persistPlan, and nothing here removes what earlier stages already stored.
        teamsPersistency.persist(teamsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Teams:\t" + (System.currentTimeMillis() - now) + "ms");

        // 4. plan times, just creates streams/releases
        now = System.currentTimeMillis();
        ITimePlanConfiguration timePlanConfiguration = configuration.getTimePlanConfiguration();
        // Per the step note, this stage only creates the streams and releases of the plan.
        timePlanPersistency.persist(timePlanConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] TimePlan:\t" + (System.currentTimeMillis() - now) + "ms");

        // 5. backlog
        now = System.currentTimeMillis();
        IBacklogConfiguration backlogConfiguration = configuration.getBacklogConfiguration();
        backlogPersistency.persistBacklog(backlogConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Backlog:\t" + (System.currentTimeMillis() - now) + "ms");

        // 6. create plan configuration
        now = System.currentTimeMillis();
        // The configuration is derived only from the settings configuration and the template; none
        // of the other generator configurations feed into it.
        RestPlanConfiguration config = createPlanConfiguration(settingsConfiguration, template);
        planPersistence.setPlanConfiguration(persistedPlan.getId(), config);
        LOGGER.info("[persistPlan] TOTAL:\t" + (System.currentTimeMillis() - start) + "ms");

        return persistedPlan;
    }

    /**
     * Fills five settings values and the template into the long positional constructor and passes
     * null everywhere else, so the constructor's defaults apply to the rest. For example, the null
     * linking mode becomes MultipleProjects and the null sprint length becomes 2. The third null
     * is isSyncDependeeStartEnabled and the template is the eleventh argument, so any change to
     * the constructor's parameter order must be mirrored here.
     */
    private RestPlanConfiguration createPlanConfiguration(ISettingsConfiguration configuration, PlanTemplate template) {
        // Held as primitives, so these four values always reach the constructor non-null and its
        // fallbacks for them are never used.
        boolean enableSprintExceededWarnings = configuration.isSprintWarningsEnabled();
        boolean hasSprintConstraint = configuration.isSprintConstraintEnabled();
        long minimumLoadForUnstructuredEpics = configuration.getMinimumWorkLoadForUnstructuredEpics();
        int maxAssignableResourcesPerStory = configuration.getMaxAssignableResourcesPerStory();

        // A String that may be null; in that case the constructor falls back to PlanningUnit.DAYS.
        String planningUnit = configuration.getPlanningUnit();
        RestPlanConfiguration planConfiguration = new RestPlanConfiguration(enableSprintExceededWarnings, hasSprintConstraint, null, minimumLoadForUnstructuredEpics,
                                                                            maxAssignableResourcesPerStory, planningUnit, null, null, null, null, template, null, null,
                                                                            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        return planConfiguration;
    }
}
