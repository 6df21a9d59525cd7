/*
 * Exposes a POST endpoint that builds a random plan from request parameters and persists it, and
 * refuses to run unless the dev-mode extension allows it. Builders turn the request's backlog,
 * teams, time-plan and settings sections into nested randomized configuration objects, and these
 * are combined into one plan configuration. A persistency object from the factory then stores a
 * plan from that configuration on the blank template, and the new plan's id is returned to the
 * caller.
 */
package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.IPlanPersistency;
import com.alnono.roadmap.common.data.generator.PlanPersistencyFactory;
import com.alnono.roadmap.common.data.generator.rand.IRandomizedPlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.RandomizedPlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.IRandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.IRandomizedStoryConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.IRandomizedStructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.IRandomizedUnstructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStoryConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedUnstructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.IRandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.RandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedResourceConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.IRandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.RandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.extensions.mode.DevModeExtension;
import com.alnono.roadmap.common.rest.admin.rest.RestPlanGeneratorConfiguration;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/mock")
@Component
public class PlanMockService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanMockService.class);

    private final PlanPersistencyFactory planPersistencyFactory;

    private final DevModeExtension devModeExtension;


    @Autowired
    public PlanMockService(PlanPersistencyFactory planPersistencyFactory, DevModeExtension devModeExtension) {
        this.planPersistencyFactory = planPersistencyFactory;
        this.devModeExtension = devModeExtension;
    }

    /**
     * The dev-mode check comes before any builder runs. In a non-dev environment nothing is built
     * or stored, and the caller gets the thrown Exception instead of a response.
     */
    @POST
    @Path("/generate")
    public Response createRandomPlan(final RestPlanGeneratorConfiguration configuration) throws Exception {
        if (!devModeExtension.isDevModeAllowed())
        {
            throw new Exception("Dev action performed in non-dev environment.");
        }

        // Start time for the duration logged after persisting; it covers building the
        // configurations as well as storing the plan.
        Long now = System.currentTimeMillis();

        // The same min/max overall estimation pair from the backlog section feeds both this story
        // configuration and the unstructured epic configuration below, so both draw from one
        // range.
        IRandomizedStoryConfiguration storyConfiguration = new RandomizedStoryConfiguration.Builder()
                .withOverallEstimationBetweeen(configuration.backlog.minOverallEstimation, configuration.backlog.maxOverallEstimation)
                .build();

        // Structured epics nest the story configuration, and their story count is given as the
        // range from minStories to maxStories.
        IRandomizedStructuredEpicConfiguration structuredConfig = new RandomizedStructuredEpicConfiguration.Builder()
                .withStoryCountBetween(configuration.backlog.minStories, configuration.backlog.maxStories)
                .withStoryConfiguration(storyConfiguration)
                .build();

        IRandomizedUnstructuredEpicConfiguration unstructuredConfig = new RandomizedUnstructuredEpicConfiguration.Builder()
                .withOverallEstimationBetween(configuration.backlog.minOverallEstimation, configuration.backlog.maxOverallEstimation)
                .build();

        // The backlog takes the total epic count, the structured percentage and one configuration
        // for each epic kind.
        IRandomizedBacklogConfiguration backlog = new RandomizedBacklogConfiguration.Builder().withEpicCount(configuration.backlog.epics)
                .withStructuredEpicPercentage(configuration.backlog.structuredPercentage)
                .withStructuredEpicConfiguration(structuredConfig)
                .withUnstructuredEpicConfiguration(unstructuredConfig)
                .build();

        // Teams are built inside out: first the resource skill range, then a team holding that
        // resource configuration with a resource count range, then the teams wrapper with the team
        // count.
        RandomizedResourceConfiguration resource = new RandomizedResourceConfiguration.Builder()
                .withNumberOfSkillsBetween(configuration.teams.minSkills, configuration.teams.maxSkills)
                .build();

        RandomizedTeamConfiguration team = new RandomizedTeamConfiguration.Builder()
                .withResourceCountBetween(configuration.teams.minResources, configuration.teams.maxResources)
                .withResourceConfiguration(resource)
                .build();

        RandomizedTeamsConfiguration teams = new RandomizedTeamsConfiguration.Builder()
                .withTeamsCount(configuration.teams.teams)
                .withResourceConfiguration(team)
                .build();

        // The request's start date is wrapped in a Joda DateTime. The release count and a day
        // range for release length complete the time plan.
        IRandomizedTimePlanConfiguration timePlan = new RandomizedTimePlanConfiguration.Builder()
                .withReleaseCount(configuration.timePlan.releases)
                .withReleaseDurationInDaysBetween(configuration.timePlan.minDuration, configuration.timePlan.maxDuration)
                .withStartDate(new DateTime(configuration.timePlan.getStartDate()))
                .build();

        IRandomizedSettingsConfiguration settings = new RandomizedSettingsConfiguration.Builder()
                .stages(configuration.settings.stages)
                .withNumberOfSkillBetween(configuration.settings.minSkills, configuration.settings.maxSkills)
                .build();

        // All four section configurations are combined here; nothing is persisted until
        // toPlanConfiguration is handed to the persistency below.
        IRandomizedPlanConfiguration randomizedPlanConfiguration = new RandomizedPlanConfiguration.Builder()
                .withSettingsConfiguration(settings)
                .withTeamsConfiguration(teams)
                .withTimePlanConfiguration(timePlan)
                .withBacklogConfiguration(backlog)
                .build();

        // Each request gets a new persistency from the factory; none is held as a field.
        IPlanPersistency planPersistency = planPersistencyFactory.create();
        IPlan plan = planPersistency.persistPlan(randomizedPlanConfiguration.toPlanConfiguration(), PlanTemplate.BLANK);
        LOGGER.info("Plan creation took " + (System.currentTimeMillis() - now) + "ms");
        // Responds with status 200 and the generated plan's id as the entity.
        return Response.ok(plan.getId()).build();
    }
}
