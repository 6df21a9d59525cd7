/*
 * Tests that a plan stored through PlanServices is read as a scheduling plan and calculated in
 * this process. The first test stores a plan with a team and one sprint. It then checks that the
 * TransferablePlan built from schedulingPlans.create carries the team's iteration start type and
 * the sprint's id and end date. The second test generates a small random plan, assigns every work
 * item to a stream release and flushes. It then builds a Scheduling whose mocked thread pool hands
 * out the test's own executor and whose feature flag enables local calculation. Finally it
 * triggers a solution, waits for it and compares it with the plan version and with the copy the
 * solution persistence stored.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.generator.IPlanGeneratorConfiguration;
import com.alnono.roadmap.common.data.generator.PlanPersistencyFactory;
import com.alnono.roadmap.common.data.generator.rand.RandomizedPlanConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStoryConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedStructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.backlog.RandomizedUnstructuredEpicConfiguration;
import com.alnono.roadmap.common.data.generator.rand.settings.RandomizedSettingsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedResourceConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamConfiguration;
import com.alnono.roadmap.common.data.generator.rand.teams.RandomizedTeamsConfiguration;
import com.alnono.roadmap.common.data.generator.rand.time.RandomizedTimePlanConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.PortfolioActiveObjectsSolutionPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.rest.entities.people.RestSprint;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferablePlan;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;

/**
 * Scheduling on the plug-in's side: a plan stored through the persistence services is read as a scheduling
 * plan and calculated in this process while local calculation is enabled.
 */
public class LocalSchedulingTest {

    /**
     * One single-thread executor per test instance. The mocked ThreadPoolExtension returns it to
     * Scheduling, so the calculation runs on this thread, and tearDown stops it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        // shutdownNow interrupts a calculation that is still running after a failed or timed-out
        // assertion, so its thread does not outlive the test.
        executor.shutdownNow();
    }

    /**
     * Walks the work-item tree depth first and assigns each item to the given stream and that
     * stream's first release. The stream must have at least one release, or get(0) throws.
     */
    private static void assignToStream(PlanServices s, List<? extends IWorkItem> items, IStream stream) throws Exception {
        for (IWorkItem item : items) {
            // An item whose id is "-1" gets no assignment, but its children are still visited
            // below.
            if (!"-1".equals(item.getId())) {
                s.workItems.setStreamReleaseAssignment(item.getId(), stream.getId(), stream.getReleases().get(0).getId(), false);
            }
            // A null children list ends the recursion on that branch.
            if (item.getChildren() != null) {
                assignToStream(s, item.getChildren(), stream);
            }
        }
    }

    @Test
    public void theTeamsSprintsAndIterationStartAreScheduledLocallyAndRemotely() throws Exception {
        PlanServices s = new PlanServices();
        IPlan plan = s.plans.persist(new RestPlan(null, "Plan", null));
        RestTeam team = new RestTeam(null, "Team", null);
        team.setPlan(plan);
        team.setIterationStartType(IterationStartType.OnMondays);
        // The sprint wraps a Mockito mock, so any field not set explicitly starts from the mock's
        // default answers. Only the team and the two dates are set here.
        RestSprint sprint = new RestSprint(mock(ISprint.class));
        sprint.setTeam(s.teams.persist(team));
        sprint.setStartDate(1000L);
        sprint.setEndDate(2000L);
        String sprintId = s.sprints.persist(sprint).getId();

        // get(0) relies on the plan holding exactly the one team persisted above.
        SchedulingTeam scheduled = new TransferablePlan(s.schedulingPlans.create(plan.getId())).getTeams().get(0);
        assertEquals(IterationStartType.OnMondays, scheduled.getIterationStartType());
        assertEquals(sprintId, scheduled.getSprints().get(0).getId());
        assertEquals(Long.valueOf(2000L), scheduled.getSprints().get(0).getEndDate());
    }

    @Test
    public void aStoredPlanIsScheduledLocallyAndItsSolutionStored() throws Exception {
        PlanServices s = new PlanServices();
        // One stage with one skill, one team of exactly two resources with one skill each, and one
        // 30-day release starting on 1 January 2020. The backlog is two epics, all structured,
        // each with two stories estimated between 1 and 3.
        IPlanGeneratorConfiguration config = new RandomizedPlanConfiguration.Builder()
                .withSettingsConfiguration(new RandomizedSettingsConfiguration.Builder().stages(1).withNumberOfSkillBetween(1, 1).build())
                .withTeamsConfiguration(new RandomizedTeamsConfiguration.Builder().withTeamsCount(1)
                        .withResourceConfiguration(new RandomizedTeamConfiguration.Builder().withResourceCountBetween(2, 2)
                                .withResourceConfiguration(new RandomizedResourceConfiguration.Builder().withNumberOfSkillsBetween(1, 1).build())
                                .build())
                        .build())
                .withTimePlanConfiguration(new RandomizedTimePlanConfiguration.Builder().withReleaseCount(1)
                        .withReleaseDurationInDaysBetween(30, 30).withStartDate(new DateTime(2020, 1, 1, 0, 0)).build())
                .withBacklogConfiguration(new RandomizedBacklogConfiguration.Builder().withEpicCount(2).withStructuredEpicPercentage(100)
                        .withStructuredEpicConfiguration(new RandomizedStructuredEpicConfiguration.Builder().withStoryCountBetween(2, 2)
                                .withStoryConfiguration(new RandomizedStoryConfiguration.Builder().withOverallEstimationBetweeen(1, 3).build())
                                .build())
                        .withUnstructuredEpicConfiguration(new RandomizedUnstructuredEpicConfiguration.Builder().withOverallEstimationBetween(1, 3).build())
                        .build())
                .build().toPlanConfiguration();
        // The factory is handed the persistence services of PlanServices and stores the generated
        // plan on the blank template.
        IPlan plan = new PlanPersistencyFactory(s.utils, s.plans, s.persons, s.workItems, s.stages, s.skills, s.abilities,
                s.teams, s.resources, s.releases, s.streams, s.availabilities, s.presences, s.absences).create()
                .persistPlan(config, PlanTemplate.BLANK);
        // Takes the first custom stream with its releases. assignToStream uses that stream's first
        // release for every item.
        IStream stream = s.streams.listCustomWithReleases(plan.getId()).get(0);
        assignToStream(s, s.workItems.listPlainWorkItemsForPlan(plan.getId()), stream);
        // Flushes the entity manager's cache so that the scheduling plan is read from what was
        // written.
        s.entityManager.flushAll();

        ThreadPoolExtension threads = mock(ThreadPoolExtension.class);
        // Any pool name and size yield the test's executor. This lets the test control and stop
        // the calculation's thread.
        when(threads.executorService(anyString(), anyInt())).thenReturn(executor);
        FeatureExtension features = mock(FeatureExtension.class);
        when(features.isLocalCalculationEnabled()).thenReturn(true);
        // Kept in a variable so the test can read back, through the same persistence, what
        // Scheduling stored.
        PortfolioActiveObjectsSolutionPersistence solutions = new PortfolioActiveObjectsSolutionPersistence(s.utils);
        Scheduling scheduling = new Scheduling(threads,
                s.schedulingPlans,
                features, mock(AnalyticsExtension.class), mock(CalculationVitalityHandler.class), new MetaDataUtils(), s.utils,
                solutions);

        // triggerSolution starts the calculation. getSolutionForPlan returns an Optional whose
        // get() throws if nothing is registered for the plan.
        scheduling.triggerSolution(plan.getId());
        Calculation calculation = scheduling.getSolutionForPlan(plan.getId()).get();
        // Waits at most 60 seconds. A timeout or a failed calculation throws out of the test.
        calculation.getFuture().get(60, TimeUnit.SECONDS);

        RestSchedulingSolution solution = calculation.getTransferableSolution();
        // The solution must carry the plan's current version, and the stored copy is looked up by
        // plan id and that same version.
        Long version = s.plans.get(plan.getId()).getPlanVersion();
        assertEquals(version, solution.getVersion());
        assertFalse(solution.getAssignments().isEmpty());
        Optional<RestSchedulingSolution> stored = solutions.get(plan.getId(), version);
        assertTrue(stored.isPresent());
        // Only the number of assignments is compared, not their contents.
        assertEquals(solution.getAssignments().size(), stored.get().getAssignments().size());
    }
}
