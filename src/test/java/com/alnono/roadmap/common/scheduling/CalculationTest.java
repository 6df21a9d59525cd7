/*
 * Each test fills the PLAN template with work items and replaces single quotes with double quotes.
 * It then parses the result with the shared Gson into calculation parameters. A Calculation runs
 * on its own single-thread executor, with a provider that builds a LocalCalculationProcess, a
 * vitality handler that never cancels, and analytics that do nothing. The test awaits the latch
 * from calculate() and then reads the state and solution inside withCalculationLock. Plan variants
 * are made by String.replace on exact fragments, so a template edit that changes such a fragment
 * turns that replace into a silent no-op. Two tests drive the error and cancel paths, one with a
 * throwing provider and one with a blocked executor.
 */
package com.alnono.roadmap.common.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.extensions.analytics.CalculationAnalytics;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAssignment;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableCalculationParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs calculations as the calculation service does: parameters parsed from JSON, a local process
 * per calculation, the result read under the calculation's lock.
 */
public class CalculationTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Written with single quotes so no escaping is needed; parse turns every one into a double
     * quote, so no value here may contain an apostrophe. The %s inside workItems takes the work
     * item list.
     */
    private static final String PLAN = "{'calculationId':'c1','featureSettings':{'unlimitedPlanningHorizonEnabled':false},"
            + "'plan':{'id':'p1','schedulingVersion':3,"
            + "'planConfiguration':{'enableSprintExceededWarnings':false,'hasSprintConstraint':false,'isSyncDependeeStartEnabled':false,"
            + "'minimumLoadForUnstructuredEpics':0,'maxAssignableResourcesPerStory':2,'planningUnit':'days','globalSprintLength':2,"
            + "'globalDefaultVelocity':30.0,'heuristicThreshold':1000},"
            + "'streams':[{'id':'s1','releases':[],'laterRelease':{'id':'r1','title':'Later','isLaterRelease':true,'fixedDurationRelease':false,'sortOrder':0},"
            + "'teams':[],'dynamicStartStream':false}],"
            + "'workItems':[%s],"
            + "'teams':[{'id':'t1','planningMode':'Kanban','autoAdjustToAbsences':false,'iterationStartType':'OnMondays','sortOrder':0,"
            + "'resources':[{'id':'res1','personId':'per1','sortOrder':0,'availability':40.0,'availabilityIntervals':[]}],'sprints':[]}],"
            + "'stages':[{'id':'st1','title':'Build','sortOrder':0,'skills':[{'id':'sk1','title':'Code','sortOrder':0}]}],"
            + "'persons':{'per1':{'id':'per1','skillAbilities':{'sk1':{'abilityValue':1.0}},'stageAbilities':{},"
            + "'presenceIntervals':[],'absenceIntervals':[]}}}}";

    /**
     * The trailing comma lets the story that follows in EPIC_AND_STORY join the same JSON list.
     */
    private static final String EPIC = "{'id':'e1','streamId':'s1','releaseId':'r1','type':1,'status':0,'prerequisites':[],"
            + "'skillEstimates':{},'stageEstimates':{},'sortOrder':0,'resources':[],"
            + "'streamTeamRestrictions':[],'childIds':['w1'],'resourceIds':[]},";

    /**
     * Its %s is the story's sk1 estimate and is filled first. The formatted result is then itself
     * the %s argument for PLAN.
     */
    private static final String EPIC_AND_STORY = EPIC + "{'id':'w1','parentId':'e1','streamId':'s1','releaseId':'r1','type':0,'status':0,'prerequisites':[],"
            + "'skillEstimates':{'sk1':{'estimate':%s}},'stageEstimates':{},'sortOrder':1,'resources':[],"
            + "'streamTeamRestrictions':[],'childIds':[],'resourceIds':[]}";

    @Test
    public void calculatesAnAssignmentForAnEstimatedStory() throws Exception {
        // An estimate of 3.0 for skill sk1 on story w1.
        RestSchedulingSolution solution = calculate(String.format(EPIC_AND_STORY, "3.0"), CalculationState.DONE);

        // Matches the plan's schedulingVersion of 3.
        assertEquals(Long.valueOf(3), solution.getVersion());
        assertFalse(solution.getAssignments().isEmpty());
        for (RestSchedulingAssignment assignment : solution.getAssignments()) {
            // The plan has only one resource, one skill and one release, so every assignment must
            // name exactly those.
            assertEquals("res1", assignment.getResourceId());
            assertEquals("sk1", assignment.getSkillId());
            assertEquals("r1", assignment.getReleaseId());
        }
        // the solution goes back to the client as JSON and reads back the same
        Gson gson = RestSchedulingSolutionGson.get();
        // Round-trips the solution through JSON to check the count of assignments survives.
        RestSchedulingSolution read = gson.fromJson(gson.toJson(solution), RestSchedulingSolution.class);
        assertEquals(solution.getAssignments().size(), read.getAssignments().size());
    }

    @Test
    public void planWithoutEstimatesGetsAnEmptySolution() throws Exception {
        // The same plan with estimate 0.0 gives nothing to schedule.
        RestSchedulingSolution solution = calculate(String.format(EPIC_AND_STORY, "0.0"), CalculationState.DONE);

        assertTrue(solution.getAssignments().isEmpty());
    }

    @Test
    public void storyNoTeamMemberCanWorkOnIsAnnotatedAsMissingSkills() throws Exception {
        // Removes per1's only skill ability, so no resource can work on sk1.
        String planWithoutAbilities = PLAN.replace("'skillAbilities':{'sk1':{'abilityValue':1.0}}", "'skillAbilities':{}");

        RestSchedulingSolution solution = calculate(planWithoutAbilities, String.format(EPIC_AND_STORY, "3.0"), CalculationState.DONE);

        assertTrue(solution.getAssignments().isEmpty());
        String json = RestSchedulingSolutionGson.get().toJson(solution);
        assertTrue(json.contains("\"type\":\"RestMissingTeamWorktypeAnnotation\""));
        assertTrue(json.contains("\"workitemId\":\"w1\",\"annotationType\":\"missing-skills\""));
    }

    @Test
    public void scrumTeamSprintsReportWorkInThePlanningUnit() throws Exception {
        String scrumPlan = PLAN.replace("'planningMode':'Kanban'", "'planningMode':'Scrum','weeksPerSprint':2");

        RestSchedulingSolution solution = calculate(scrumPlan, String.format(EPIC_AND_STORY, "3.0"), CalculationState.DONE);

        // three days of work in the first two-week sprint of ten work days
        String json = RestSchedulingSolutionGson.get().toJson(solution);
        // Utilization is plannedWorkload over availableWorkload: 3.0 / 10.0 = 0.3.
        assertTrue(json.contains("\"team\":\"t1\",\"utilization\":0.3,\"plannedWorkload\":3.0"));
        assertTrue(json.contains("\"availableWorkload\":10.0"));
    }

    @Test
    public void replanningPlanWithoutOpenItemsStartsOnTheReplanningDate() throws Exception {
        // Integer division truncates the current time to a whole number of days since the epoch in
        // UTC; adding 10 and multiplying back gives a day boundary ten days ahead. Example: now =
        // 100.5 days gives 110 × 86,400,000 = 9,504,000,000.
        long replanningDay = (System.currentTimeMillis() / DAY + 10) * DAY;
        // Inserts the date right after schedulingVersion so the JSON stays valid.
        String plan = PLAN.replace("'schedulingVersion':3,", "'schedulingVersion':3,'date':" + replanningDay + ",");

        // String.replace changes every "'status':0", so both epic and story get status 1.
        RestSchedulingSolution solution = calculate(plan, String.format(EPIC_AND_STORY, "3.0").replace("'status':0", "'status':1"), CalculationState.DONE);

        assertEquals(Long.valueOf(replanningDay), solution.getPlanStartTimestamp());
    }

    @Test
    public void storyEstimatedOnlyForASkillOutsideThePlanIsLeftOut() throws Exception {
        // The leading comma appends w2 to the list. Its only estimate is for sk9, which no stage
        // in the plan defines.
        String otherStory = ",{'id':'w2','streamId':'s1','releaseId':'r1','type':0,'status':0,'prerequisites':[],"
                + "'skillEstimates':{'sk9':{'estimate':2.0}},'stageEstimates':{},'sortOrder':2,'resources':[],"
                + "'streamTeamRestrictions':[],'childIds':[],'resourceIds':[]}";

        RestSchedulingSolution solution = calculate(String.format(EPIC_AND_STORY, "3.0") + otherStory, CalculationState.DONE);

        assertFalse(solution.getAssignments().isEmpty());
        for (RestSchedulingAssignment assignment : solution.getAssignments()) {
            // w1 appears in every assignment, which shows w2 was left out rather than scheduled.
            assertTrue(assignment.getWorkItemIds().contains("w1"));
        }
    }

    @Test
    public void storyPointTeamWithoutPlanningModeIsScheduled() throws Exception {
        // Drops the planning mode together with its trailing comma, so the team object stays valid
        // JSON.
        String pointsPlan = PLAN.replace("'planningUnit':'days'", "'planningUnit':'storyPoints'").replace("'planningMode':'Kanban',", "");

        RestSchedulingSolution solution = calculate(pointsPlan, String.format(EPIC_AND_STORY, "3.0"), CalculationState.DONE);

        assertFalse(solution.getAssignments().isEmpty());
    }

    @Test
    public void failingProcessEndsInError() throws Exception {
        // A private executor per test, shut down in finally so its thread does not outlive the
        // test.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Calculation calculation = new Calculation("c2", new CalculationExecutor() {
                @Override
                public ExecutorService get() {
                    return executor;
                }
            }, new CalculationProcessProvider<SchedulingPlan>() {
                @Override
                public CalculationProcess create(SchedulingPlan plan, String calculationId, CalculationVitalityHandler vitalityHandler) {
                    // Failing at process creation is the error path this test drives.
                    throw new IllegalStateException("no engine");
                }

                @Override
                public CalculationMode getMode() {
                    return CalculationMode.Micros;
                }
            }, new NoVitalityHandler(), new NoAnalytics(), parse(PLAN, String.format(EPIC_AND_STORY, "3.0")).getPlan());

            // The latch must still be released when no process could be created, and the state
            // must end as ERROR.
            assertTrue(calculation.calculate().await(1, TimeUnit.MINUTES));
            assertEquals(CalculationState.ERROR, stateOf(calculation));
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void cancellingAQueuedCalculationReleasesItsLatch() throws Exception {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The first task waits on this latch and holds the only thread, so the calculation's task
        // stays queued.
        final CountDownLatch busy = new CountDownLatch(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt from shutdownNow simply ends this blocking task.
                        busy.await();
                    } catch (InterruptedException ex) {
                    }
                }
            });
            TransferableCalculationParameters parameters = parse(PLAN, String.format(EPIC_AND_STORY, "3.0"));
            Calculation calculation = new Calculation(parameters.getCalculationId(), new CalculationExecutor() {
                @Override
                public ExecutorService get() {
                    return executor;
                }
            }, new LocalProvider(parameters), new NoVitalityHandler(), new NoAnalytics(), parameters.getPlan());

            CountDownLatch latch = calculation.calculate();
            // Cancelling while queued must report CANCELLED straight away.
            assertEquals(CalculationState.CANCELLED, calculation.cancel());
            // The latch is released even though the calculation never ran.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } finally {
            // Counting down before shutdownNow frees the blocking task even without an interrupt.
            busy.countDown();
            executor.shutdownNow();
        }
    }

    private static CalculationState stateOf(Calculation calculation) {
        return calculation.withCalculationLock(Optional.absent(), new ISolutionCallback<CalculationState>() {
            @Override
            public CalculationState execute(RestSolutionState state, RestSchedulingSolution transferableSolution) {
                return state.getState();
            }
        });
    }

    private static TransferableCalculationParameters parse(String plan, String workItems) {
        // Formats first, then swaps the quotes, so work item strings written with single quotes
        // are converted too.
        return RestSchedulingSolutionGson.get()
                .fromJson(String.format(plan, workItems).replace('\'', '"'), TransferableCalculationParameters.class);
    }

    private static RestSchedulingSolution calculate(String workItems, CalculationState expectedState) throws Exception {
        return calculate(PLAN, workItems, expectedState);
    }

    private static RestSchedulingSolution calculate(String plan, String workItems, CalculationState expectedState) throws Exception {
        TransferableCalculationParameters parameters = parse(plan, workItems);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Calculation calculation = new Calculation(parameters.getCalculationId(), new CalculationExecutor() {
                @Override
                public ExecutorService get() {
                    return executor;
                }
            }, new LocalProvider(parameters), new NoVitalityHandler(), new NoAnalytics(), parameters.getPlan());

            // Bounded at one minute, so a hung calculation fails the test instead of blocking it.
            assertTrue(calculation.calculate().await(1, TimeUnit.MINUTES));
            // A one-element array lets the anonymous callback pass the solution out, since it may
            // capture only final locals.
            final RestSchedulingSolution[] solution = new RestSchedulingSolution[1];
            CalculationState state = calculation.withCalculationLock(Optional.absent(), new ISolutionCallback<CalculationState>() {
                @Override
                public CalculationState execute(RestSolutionState state, RestSchedulingSolution transferableSolution) {
                    solution[0] = transferableSolution;
                    return state.getState();
                }
            });
            assertEquals(expectedState, state);
            return solution[0];
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * Keeps the parsed parameters only for their feature settings; the plan and id come from the
     * Calculation at create time.
     */
    private static class LocalProvider implements CalculationProcessProvider<SchedulingPlan> {
        private final TransferableCalculationParameters parameters;

        LocalProvider(TransferableCalculationParameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public CalculationProcess create(SchedulingPlan plan, String calculationId, CalculationVitalityHandler vitalityHandler) {
            return new LocalCalculationProcess(plan, calculationId, parameters.getFeatureSettings(), vitalityHandler);
        }

        @Override
        public CalculationMode getMode() {
            return CalculationMode.Micros;
        }
    }

    /**
     * Never reports cancellation and ignores heartbeats, so a running calculation is only stopped
     * through Calculation.cancel.
     */
    private static class NoVitalityHandler implements CalculationVitalityHandler {
        @Override
        public boolean cancelled(String calculationId) {
            return false;
        }

        @Override
        public void heartbeat(String calculationId) {
        }
    }

    private static class NoAnalytics implements CalculationAnalytics {
        @Override
        public void publishCalculationStarted(String calculationId, String schedulingMode, PlanProperties planProperties) {
        }

        @Override
        public void publishCalculationCancelled(String calculationId, String schedulingMode, PlanProperties planProperties) {
        }

        @Override
        public void publishCalculationFinished(String calculationId, String schedulingMode, PlanProperties planProperties, Long planLength, Long calculationTime, Long numberResultEntries) {
        }
    }
}
