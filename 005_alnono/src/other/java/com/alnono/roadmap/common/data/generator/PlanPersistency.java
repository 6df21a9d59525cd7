/*
 * Builds and saves a whole generated plan. A plan entity built from the generator configuration is
 * persisted first. Its settings, teams, time plan and backlog are then written against the
 * persisted plan, and finally a plan configuration built from the settings and a template is
 * attached by plan id. The section writers are held as fields and reused across calls, and the
 * duration of each section is logged in milliseconds. The order matters because every later step
 * needs the persisted plan and the last step needs its id.
 */
package com.alnono.roadmap.common.data.generator;

import com.alnono.roadmap.common.context.Context;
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanPersistency implements IPlanPersistency
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PlanPersistency.class);
    /**
     * Plan store taken from the context's persistence layer in the constructor, so that layer must
     * be set up before a PlanPersistency is created.
     */
    private final IPlanPersistence persistency;
    private final SettingsPersistency settingsPersistency;
    private final TeamsPersistency teamsPersistency = new TeamsPersistency();
    private final BacklogPersistency backlogPersistency = new BacklogPersistency();
    private final TimePlanPersistency timePlanPersistency = new TimePlanPersistency();

    public PlanPersistency()
    {
        this.persistency = Context.getPersistenceLayer().plans();
        this.settingsPersistency = new SettingsPersistency();
    }
        
    @Override
    public IPlan persistPlan(IPlanGeneratorConfiguration configuration, PlanTemplate template) throws Exception
    {
        // Start time for the TOTAL log line, which therefore covers plan creation and every
        // section, not only the last step.
        Long start = System.currentTimeMillis();
        // create plan
        IPlan plan = new RestPlan(null, null, null);
        // A new plan starts out of replanning, at plan version 1 and replanning version 0. Stream
        // mode is set again from the configuration below.
        plan.setInReplanning(false);
        plan.setInStreamMode(false);
        plan.setPlanVersion(1L);
        plan.setReplanningVersion(0L);
        
        // Title, description and replanning instant are optional values, and orNull stores null
        // for any that is absent.
        plan.setTitle(configuration.getTitle().orNull());
        plan.setDetails(configuration.getDescription().orNull());
        plan.setDate(configuration.getReplanningInstant().orNull());
        plan.setInStreamMode(configuration.isStreamMode());
        
        // Every later section receives the plan returned by the store rather than the local
        // object, and the plan configuration at the end is keyed by that returned plan's id.
        IPlan persistedPlan = persistency.persist(plan);
        
        Long now = System.currentTimeMillis();
        ISettingsConfiguration settingsConfiguration = configuration.getSettingsConfiguration();                        
        // Settings go first, and the same settings configuration is reused at the end to build the
        // plan configuration.
        settingsPersistency.persistSettings(settingsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Settings:\t" + (System.currentTimeMillis()-now) + "ms");

        now = System.currentTimeMillis();
        ITeamsConfiguration teamsConfiguration = configuration.getTeamsConfiguration();
        // Teams are written before the time plan and backlog. An exception from any section
        // propagates out of persistPlan and skips all later sections.
        teamsPersistency.persist(teamsConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Teams:\t" + (System.currentTimeMillis()-now) + "ms");

        now = System.currentTimeMillis();
        ITimePlanConfiguration timePlanConfiguration = configuration.getTimePlanConfiguration();
        timePlanPersistency.persist(timePlanConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] TimePlan:\t" + (System.currentTimeMillis()-now) + "ms");
        
        now = System.currentTimeMillis();
        IBacklogConfiguration backlogConfiguration = configuration.getBacklogConfiguration();
        backlogPersistency.persistBacklog(backlogConfiguration, persistedPlan);
        LOGGER.info("[persistPlan] Backlog:\t" + (System.currentTimeMillis()-now) + "ms");
        
        now = System.currentTimeMillis();
        RestPlanConfiguration config = createPlanConfiguration(settingsConfiguration, template);
        // The plan configuration is stored through a fresh lookup of the plan store, keyed by the
        // persisted plan's id. This step has no log line of its own and is counted only in the
        // TOTAL line.
        Context.getPersistenceLayer().plans().setPlanConfiguration(persistedPlan.getId(), config);
        LOGGER.info("[persistPlan] TOTAL:\t" + (System.currentTimeMillis()-start) + "ms");
        
        return persistedPlan;
    }
    
    /**
     * Copies the two sprint flags, the minimum work load for unstructured epics, the maximum
     * resources per story and the planning unit from the settings, plus the template, into a new
     * plan configuration. Every other constructor argument is null.
     */
    private RestPlanConfiguration createPlanConfiguration(ISettingsConfiguration configuration, PlanTemplate template)
    {
        boolean enableSprintExceededWarnings = configuration.isSprintWarningsEnabled();
        boolean hasSprintConstraint = configuration.isSprintConstraintEnabled();
        long minimumLoadForUnstructuredEpics = configuration.getMinimumWorkLoadForUnstructuredEpics();
        long maxAssignableResourcesPerStory = configuration.getMaxAssignableResourcesPerStory();
        String planningUnit = configuration.getPlanningUnit();        
        
        RestPlanConfiguration planConfiguration = new RestPlanConfiguration(enableSprintExceededWarnings, hasSprintConstraint, null, minimumLoadForUnstructuredEpics, 
                maxAssignableResourcesPerStory, planningUnit, null, null, null, null, null, null, template, null, null);
        
        return planConfiguration;
    }
}
