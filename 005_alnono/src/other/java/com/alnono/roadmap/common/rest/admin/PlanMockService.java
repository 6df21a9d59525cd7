/*
 * Exposes a development-only REST endpoint that builds a randomized plan from a posted generator
 * configuration and stores it. The backlog, teams, time plan and settings sections of the request
 * each feed a chain of builders whose results nest inside one another. The chain ends in a single
 * randomized plan configuration, which is converted and persisted against the blank template. The
 * response carries only the new plan's id, and the elapsed time is logged.
 */
package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.PlanPersistency;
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
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.admin.rest.RestPlanGeneratorConfiguration;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/mock")
public class PlanMockService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanMockService.class);

    @POST
    @Path("/generate")
    public Response createRandomPlan(final RestPlanGeneratorConfiguration configuration) throws Exception {
        // Runs first, so a caller without development permission gets a
        // RoadmapsPermissionException before any configuration is built or anything is persisted.
        PermissionUtil.checkDevelopmentPermissions();

        // Start time for the duration logged after persisting; the boxed Long is unboxed in that
        // subtraction.
        Long now = System.currentTimeMillis();

        // The same min and max overall estimation from the backlog section bound both each story
        // here and each unstructured epic below.
        IRandomizedStoryConfiguration storyConfiguration = new RandomizedStoryConfiguration.Builder()
                .withOverallEstimationBetweeen(
                        configuration.backlog.minOverallEstimation,
                        configuration.backlog.maxOverallEstimation
                ).build();

        // Structured epics get a story count between minStories and maxStories, with each story
        // shaped by the story configuration.
        IRandomizedStructuredEpicConfiguration structuredConfig = new RandomizedStructuredEpicConfiguration.Builder()
                .withStoryCountBetween(configuration.backlog.minStories, configuration.backlog.maxStories)
                .withStoryConfiguration(storyConfiguration)
                .build();
        IRandomizedUnstructuredEpicConfiguration unstructuredConfig = new RandomizedUnstructuredEpicConfiguration.Builder()
                .withOverallEstimationBetween(configuration.backlog.minOverallEstimation, configuration.backlog.maxOverallEstimation)
                .build();

        // Combines both epic configurations with the epic count and structuredPercentage from the
        // request.
        IRandomizedBacklogConfiguration backlog = new RandomizedBacklogConfiguration.Builder()
                .withEpicCount(configuration.backlog.epics)
                .withStructuredEpicPercentage(configuration.backlog.structuredPercentage)
                .withStructuredEpicConfiguration(structuredConfig)
                .withUnstructuredEpicConfiguration(unstructuredConfig)
                .build();

        // Team building nests from the inside out: a skill range per resource, then a resource
        // range per team, then the team count.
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

        // The request's start date is wrapped in a Joda DateTime, and release durations in days
        // are bounded by minDuration and maxDuration.
        IRandomizedTimePlanConfiguration timePlan =  new RandomizedTimePlanConfiguration.Builder()
                .withReleaseCount(configuration.timePlan.releases)
                .withReleaseDurationInDaysBetween(
                        configuration.timePlan.minDuration,
                        configuration.timePlan.maxDuration
                ).withStartDate(new DateTime(configuration.timePlan.getStartDate()))
                .build();

        // Settings take the stage list as given, plus a skill count range that is separate from
        // the one in the teams section.
        IRandomizedSettingsConfiguration settings = new RandomizedSettingsConfiguration.Builder()
                .stages(configuration.settings.stages)
                .withNumberOfSkillBetween(configuration.settings.minSkills, configuration.settings.maxSkills)
                .build();

        // Assembles the four section configurations into the single object that is converted and
        // persisted below.
        IRandomizedPlanConfiguration randomizedPlanConfiguration = new RandomizedPlanConfiguration.Builder()
                .withSettingsConfiguration(settings)
                .withTeamsConfiguration(teams)
                .withTimePlanConfiguration(timePlan)
                .withBacklogConfiguration(backlog)
                .build();

        PlanPersistency planPersistency = new PlanPersistency();

        // Conversion and persistence happen in one call using the BLANK template, and any
        // exception propagates out of the resource method.
        IPlan plan = planPersistency.persistPlan(randomizedPlanConfiguration.toPlanConfiguration(), PlanTemplate.BLANK);

        // The measured duration covers configuration building and persisting, but not the
        // permission check, which ran before the start time was taken.
        LOGGER.info("Plan creation took " + (System.currentTimeMillis() - now) + "ms");

        // Answers 200 OK with only the new plan's id as the entity.
        return Response.ok(plan.getId()).build();
    }

}
