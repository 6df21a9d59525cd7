/*
 * Builds small scheduling problems by hand, solves them through RoadmapSolver and checks the
 * schedule it returns. Each member gets 2 dev units per slot from ConstantWork, and RegularSlots
 * cuts time into back-to-back slots of 5 steps from step 0. So one member does 2 units per 5
 * steps, which keeps capacity easy to count. The problem helpers wrap the items into a backlog
 * with a dependency graph, a time plan of one stream, a processing definition and statistics over
 * the items. source hands the problem to the solver, and assertWithinCapacity checks that no
 * resource exceeds 2 units in any slot.
 */
package com.alnono.roadmap.scheduling.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck.EligibleWorkTimeLineCalculator;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.dep.GraphBasedDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.problem.RoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.Episode;
import com.alnono.roadmap.scheduling.data.time.EpisodeStream;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.TimePlan;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.work.ActivitySet;
import com.alnono.roadmap.scheduling.data.work.AggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.Backlog;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.EpisodeRestriction;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.ResourceType;
import com.alnono.roadmap.scheduling.data.work.RoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.StreamRestriction;
import com.alnono.roadmap.scheduling.data.work.UnstructuredItem;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;
import com.alnono.util.collection.RmCollectionUtils;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.junit.Test;

/**
 * Schedules a small plan through the engine's entry point, as the plan side calls it.
 */
public class RoadmapSolverTest {

	/**
	 * Steps per slot: slot i covers steps i*5 to i*5+4.
	 */
	private static final int SLOT_LENGTH = 5;
	/**
	 * Units each resource offers in every slot, and also the cap that assertWithinCapacity checks.
	 */
	private static final float WORK_PER_SLOT = 2f;

	/**
	 * The one resource type that the default stage uses and that every team member built by team
	 * supplies, at rate 1.
	 */
	private final IResourceType dev = new ResourceType("dev", 1f, "build", "Dev", false, "1");
	/**
	 * The default single stage. Items built by item and story put all their demand here.
	 */
	private final IProcessingStage build = new ProcessingStage("build", Sets.newHashSet(dev), 1f, 0, "Build", "1");
	/**
	 * The only release of most streams here, starting at step 0 with no end given.
	 */
	private final IEpisode release = new Episode("release", 0, null, null, "Release", "stream", false);

	@Test(expected = InterruptedException.class)
	public void cancelledCalculationStopsTheSolver() throws Exception {
		IResourceGroup teamA = team("teamA", "a1");
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release), Sets.newHashSet("teamA"));
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(
				item("epic", 1, 4, Sets.newHashSet(teamA), stream));
		DefaultCalculationState cancelled = new DefaultCalculationState() {
			@Override
			public boolean isCancelled() {
				return true;
			}
		};

		RoadmapSolver.createInstance(new DefaultSolverConfiguration(), cancelled)
				.solveRoadmapPlanningProblem(source(problem(items, Sets.newHashSet(teamA), stream, 200)));
	}

	@Test
	public void itemBeyondThePlanningHorizonIsAWarningNotAViolation() throws Exception {
		IResourceGroup teamA = team("teamA", "a1");
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release), Sets.newHashSet("teamA"));
		// 40 units at 2 per slot of 5 steps need 100 steps, the horizon allows 20
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(
				item("huge", 1, 40, Sets.newHashSet(teamA), stream));

		// With one member a1 at 2 units per slot, a horizon of 20 steps is 4 slots, so at most 8
		// of the 40 units fit.
		IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
				.solveRoadmapPlanningProblem(source(problem(items, Sets.newHashSet(teamA), stream, 20))).get();

		// Running out of horizon gives exactly one PlanningHorizonReached warning on the item and
		// no violation.
		assertTrue(schedule.getViolations().isEmpty());
		assertEquals(1, schedule.getWarnings().size());
		IScheduleWarning warning = schedule.getWarnings().iterator().next();
		assertEquals("huge", warning.getId());
		assertEquals(WarningType.PlanningHorizonReached, warning.getWarningType());
	}

	@Test
	public void splitItemWithNoRoomLeftBeforeThePlanningHorizonIsAWarning() throws Exception {
		IResourceGroup teamA = team("teamA", "a1");
		// The sprint covers steps 0 to 9, which is two slots. "later" has no bounds and the true
		// flag.
		IEpisode sprint = new Episode("sprint", 0, 9, null, "Sprint", "stream", false);
		IEpisode later = new Episode("later", null, null, null, "Later", "stream", true);
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(sprint, later), Sets.newHashSet("teamA"));
		// the sprint takes 4 of the 8 units; the split-off rest finds no slot before the horizon
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(
				item("epic", 1, 8, Sets.newHashSet(teamA), stream));

		// The horizon of 10 ends exactly where the sprint ends, so no step is left for the
		// split-off rest.
		IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
				.solveRoadmapPlanningProblem(source(problem(items, Sets.newHashSet(teamA), stream, 10))).get();

		assertTrue(schedule.getViolations().isEmpty());
		assertEquals(1, schedule.getWarnings().size());
		IScheduleWarning warning = schedule.getWarnings().iterator().next();
		assertEquals("epic", warning.getId());
		assertEquals(WarningType.PlanningHorizonReached, warning.getWarningType());
	}

	@Test
	public void prerequisiteStaysInTheEarlierOfTheReleasesItsDependeesAreFixedTo() throws Exception {
		// Team A has two members and team B has one.
		IResourceGroup teamA = team("teamA", "a1", "a2");
		IResourceGroup teamB = team("teamB", "b1");
		Set<IResourceGroup> teams = Sets.newHashSet(teamA, teamB);
		IEpisode r1 = new Episode("r1", 0, 9, null, "R1", "stream", false);
		IEpisode r3 = new Episode("r3", 20, 29, null, "R3", "stream", false);
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(r1,
				new Episode("r2", 10, 19, null, "R2", "stream", false), r3,
				new Episode("later", null, null, null, "Later", "stream", true)), Sets.newHashSet("teamA", "teamB"));
		// The work demand of a throwaway item, 2 dev units in the build stage, reused as the
		// demand of a and b.
		IAggregatedWorkPackage work = item("work", 2, 2, teams, stream).getWorkDemand();
		// the dependees are visited in hash order, so each one is fixed to r1 once
		for (boolean swap : new boolean[] { false, true }) {
			// Built inside the loop so each run has fresh items. x is the prerequisite of both a
			// and b, and only teamB may work on it.
			UnstructuredItem prerequisite = item("x", 1, 8, Sets.newHashSet(teamB), stream);
			// a has priority 2 and b has priority 3. swap exchanges which of r1 and r3 each one is
			// fixed to, so x must land in r1 whichever dependee comes first.
			UnstructuredItem a = new UnstructuredItem("a", "a", 2, 0, work, new MultiResourceGroupAssignment(
					Sets.newHashSet(teamA)), new EpisodeRestriction(swap ? r3 : r1), "2");
			UnstructuredItem b = new UnstructuredItem("b", "b", 3, 0, work, new MultiResourceGroupAssignment(
					Sets.newHashSet(teamA)), new EpisodeRestriction(swap ? r1 : r3), "3");
			List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(prerequisite, a, b);
			DefaultDirectedGraph<IProcessingItem, DefaultEdge> graph = new DefaultDirectedGraph<IProcessingItem, DefaultEdge>(
					DefaultEdge.class);
			for (IProcessingItem item : items) {
				graph.addVertex(item);
			}
			graph.addEdge(prerequisite, a);
			graph.addEdge(prerequisite, b);
			IRoadmapProblem problem = new RoadmapProblem(
					new Backlog(GraphBasedDependencyDefinition.createInstance(graph, Sets.<IScheduleWarning> newHashSet()),
							Sets.<IScheduleViolation> newHashSet(), Sets.<IScheduleWarning> newHashSet(), items),
					teams, new TimePlan(Sets.newHashSet(stream)),
					new ProcessingDefinition(Lists.newArrayList(build), 3, 1f, false, false, 200),
					RoadmapProblemStatistics.createInstance(Sets.newHashSet(items), teams));

			IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
					.solveRoadmapPlanningProblem(source(problem)).get();

			for (IEpisodeSchedule episodeSchedule : schedule.getEpisodeSchedulesPrioOrdered()) {
				for (IUnstructuredItemSchedule itemSchedule : episodeSchedule.getUnstructuredItemSchedules()) {
					if (itemSchedule.getId().equals("x")) {
						// Every schedule of x that is found must belong to r1.
						assertEquals("r1", episodeSchedule.getEpisode().getId());
					}
				}
			}
		}
	}

	@Test
	public void activitySetsShareATeamWithoutOverbookingIt() throws Exception {
		IResourceGroup teamA = team("teamA", "a1");
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release), Sets.newHashSet("teamA"));
		// Two stories of 4 units each share one member who does 2 units per slot, so together they
		// need at least four slots.
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(
				story("story-1", 1, 4, teamA, stream), story("story-2", 2, 4, teamA, stream));

		IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
				.solveRoadmapPlanningProblem(source(problem(items, Sets.newHashSet(teamA), stream, 200))).get();

		assertTrue(schedule.getViolations().isEmpty());
		Set<String> scheduled = Sets.newHashSet();
		for (IActivitySetSchedule setSchedule : schedule.getActivitySetSchedules()) {
			scheduled.add(setSchedule.getId());
		}
		// Both activity sets appear in the schedule, identified by their ids.
		assertEquals(Sets.newHashSet("story-1", "story-2"), scheduled);
		assertWithinCapacity(schedule);
	}

	@Test
	public void waitingWorkOfAStoryAddsUpOverItsStagesOfTheSameType() throws Exception {
		// A second stage that is also worked by dev, so the story's dev demand spans two stages: 4
		// units in build and 3 in review, 7 in all.
		IProcessingStage review = new ProcessingStage("review", Sets.newHashSet(dev), 1f, 1, "Review", "2");
		IResourceGroup teamA = team("teamA", "a1");
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release), Sets.newHashSet("teamA"));
		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stages = Maps.newLinkedHashMap();
		stages.put(build, ProcessingStageWorkPackage
				.tryCreateFromDemandMap(build, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, 4f)).get()).get());
		stages.put(review, ProcessingStageWorkPackage
				.tryCreateFromDemandMap(review, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, 3f)).get()).get());
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(ActivitySet.createInstance("story", "epic",
				"story", 1, AggregatedWorkPackage.tryCreateInstance(stages).get(),
				new MultiResourceGroupAssignment(Sets.newHashSet(teamA)), new StreamRestriction(stream), "1", 0));
		IRoadmapProblem problem = problem(items, Sets.newHashSet(teamA), stream, Lists.newArrayList(build, review), false, 200);

		IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
				.solveRoadmapPlanningProblem(source(problem)).get();

		// both stages' dev work waits at step 0, less what the first slot does from its start on
		float doneInFirstSlot = 0;
		for (IWorkAssignment assignment : schedule.getWorkAssignments()) {
			// Only assignments in slot 0, steps 0 to 4, count as work done in the first slot.
			if (assignment.getWorkSlot().getIndex() == 0) {
				doneInFirstSlot += assignment.getAssignedWorkUnits();
			}
		}
		// Worked example: if the slot 0 assignments total 2 units, the eligible dev work at step 0
		// must be 7 - 2 = 5, within 0.01.
		assertEquals(7f - doneInFirstSlot, new EligibleWorkTimeLineCalculator()
				.calculateEligibleWorkTimeLine(problem, schedule).getEligibleWorkForTimeAndResourceGroup(0, teamA).get(dev),
				0.01f);
	}

	@Test
	public void withEnforcedStageTransitionsLaterStageWorkStartsAfterTheWorkThatFreedIt() throws Exception {
		// A second resource type for a second stage, so build and verify are done by different
		// members.
		IResourceType qa = new ResourceType("qa", 1f, "verify", "QA", false, "2");
		IProcessingStage verify = new ProcessingStage("verify", Sets.newHashSet(qa), 1f, 1, "Verify", "2");
		Set<IWorkResource> resources = Sets.newHashSet();
		resources.add(new Resource("dev-1", RmCollectionUtils.tryCreate(ImmutableMap.of(dev, 1f)).get(),
				new ConstantWork(), "dev-1", "dev-1"));
		resources.add(new Resource("qa-1", RmCollectionUtils.tryCreate(ImmutableMap.of(qa, 1f)).get(),
				new ConstantWork(), "qa-1", "qa-1"));
		// dev-1 and qa-1 each offer 2 units per slot of their own type.
		IResourceGroup teamA = ResourceGroupFactory.createResourceGroup("teamA", resources, new RegularSlots("teamA"),
				"teamA", "teamA");
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release), Sets.newHashSet("teamA"));

		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stages = Maps.newLinkedHashMap();
		stages.put(build, ProcessingStageWorkPackage
				.tryCreateFromDemandMap(build, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, 4f)).get()).get());
		stages.put(verify, ProcessingStageWorkPackage
				.tryCreateFromDemandMap(verify, RmCollectionUtils.tryCreate(ImmutableMap.of(qa, 2f)).get()).get());
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(new UnstructuredItem("epic", "epic", 1, 0,
				AggregatedWorkPackage.tryCreateInstance(stages).get(),
				new MultiResourceGroupAssignment(Sets.newHashSet(teamA)), new StreamRestriction(stream), "1"));
		// true enforces stage transitions, so verify work depends on build work being done.
		IRoadmapProblem problem = problem(items, Sets.newHashSet(teamA), stream, Lists.newArrayList(build, verify), true, 200);

		IRoadmapSchedule schedule = RoadmapSolver.createInstance(new DefaultSolverConfiguration())
				.solveRoadmapPlanningProblem(source(problem)).get();

		// With one item in a single open release, the first schedule is the epic's.
		IUnstructuredItemSchedule epic = schedule.getEpisodeWiseUnstructuredItemSchedules().iterator().next();
		assertTrue(epic.isItemCompleted());
		// Verify work becomes eligible as build work is done, from the step after that work ended.
		int firstBuildEnd = Integer.MAX_VALUE;
		int firstVerifyStart = Integer.MAX_VALUE;
		// Any assignment outside the build stage counts as verify, the only other stage.
		for (IWorkAssignment assignment : epic.getWorkAssignments()) {
			if (assignment.getProcessingStage().equals(build)) {
				firstBuildEnd = Math.min(firstBuildEnd, assignment.getEnd());
			} else {
				firstVerifyStart = Math.min(firstVerifyStart, assignment.getStart());
			}
		}
		// For example, build work ending at step 4, the last step of slot 0, means verify must
		// start at step 5.
		assertEquals(firstBuildEnd + 1, firstVerifyStart);
		assertWithinCapacity(schedule);
	}

	@Test
	public void schedulesEveryItemWithinCapacityAndAfterItsPrerequisite() throws Exception {
		IResourceGroup teamA = team("teamA", "a1", "a2");
		IResourceGroup teamB = team("teamB", "b1");
		Set<IResourceGroup> teams = Sets.newHashSet(teamA, teamB);
		IEpisodeStream stream = new EpisodeStream("stream", Lists.newArrayList(release),
				Sets.newHashSet("teamA", "teamB"));

		// The items demand 6, 8, 4 and 3 dev units with priorities 1 to 4, and test may be worked
		// by either team.
		UnstructuredItem design = item("design", 1, 6, Sets.newHashSet(teamA), stream);
		// This local variable named build hides the stage field of the same name, so the stage is
		// reached through build().
		UnstructuredItem build = item("build-it", 2, 8, Sets.newHashSet(teamA), stream);
		UnstructuredItem docs = item("docs", 3, 4, Sets.newHashSet(teamB), stream);
		UnstructuredItem test = item("test", 4, 3, teams, stream);
		List<IProcessingItem> items = Lists.<IProcessingItem> newArrayList(design, build, docs, test);

		DefaultDirectedGraph<IProcessingItem, DefaultEdge> graph = new DefaultDirectedGraph<IProcessingItem, DefaultEdge>(
				DefaultEdge.class);
		for (IProcessingItem item : items) {
			graph.addVertex(item);
		}
		// design must be done before build-it starts
		graph.addEdge(design, build);

		final IRoadmapProblem problem = new RoadmapProblem(
				new Backlog(GraphBasedDependencyDefinition.createInstance(graph, Sets.<IScheduleWarning> newHashSet()),
						Sets.<IScheduleViolation> newHashSet(), Sets.<IScheduleWarning> newHashSet(), items),
				teams, new TimePlan(Sets.newHashSet(stream)),
				new ProcessingDefinition(Lists.newArrayList(build()), 3, 1f, false, false, 200),
				RoadmapProblemStatistics.createInstance(Sets.newHashSet(items), teams));

		// Uses the two-argument factory with a fresh DefaultCalculationState, and an inline data
		// source in place of source.
		IRoadmapPlanningProblemSolver solver = RoadmapSolver.createInstance(new DefaultSolverConfiguration(),
				new DefaultCalculationState());
		IRoadmapSchedule schedule = solver.solveRoadmapPlanningProblem(new IRoadmapProblemDataSource() {
			@Override
			public IRoadmapProblem getRoadmapProblem() {
				return problem;
			}
		}).get();

		assertTrue(schedule.getViolations().isEmpty());
		Map<String, IUnstructuredItemSchedule> byId = Maps.newHashMap();
		for (IUnstructuredItemSchedule itemSchedule : schedule.getEpisodeWiseUnstructuredItemSchedules()) {
			byId.put(itemSchedule.getId(), itemSchedule);
		}
		assertEquals(Sets.newHashSet("design", "build-it", "docs", "test"), byId.keySet());
		for (IUnstructuredItemSchedule itemSchedule : byId.values()) {
			assertTrue(itemSchedule.getId(), itemSchedule.isItemCompleted());
		}
		// The demands come back as given, 6 and 8 units, within 0.01.
		assertEquals(6f, byId.get("design").getAggregatedWorkPackage().getDemand(), 0.01f);
		assertEquals(8f, byId.get("build-it").getAggregatedWorkPackage().getDemand(), 0.01f);
		// The comparison is strict, so build-it must begin on a step after design's last step.
		assertTrue(byId.get("build-it").getStart() > byId.get("design").getEnd());
		for (IWorkAssignment assignment : byId.get("docs").getWorkAssignments()) {
			assertEquals("teamB", assignment.getResourceGroup().getId());
		}

		assertWithinCapacity(schedule);
	}

	private static void assertWithinCapacity(IRoadmapSchedule schedule) {
		Map<String, Float> workPerResourceAndSlot = Maps.newHashMap();
		for (IWorkAssignment assignment : schedule.getWorkAssignments()) {
			// The key joins the resource id and the slot index, such as "a1@0", so work is summed
			// per resource per slot.
			String key = assignment.getResource().getId() + "@" + assignment.getWorkSlot().getIndex();
			Float before = workPerResourceAndSlot.get(key);
			workPerResourceAndSlot.put(key, (before == null ? 0f : before) + assignment.getAssignedWorkUnits());
		}
		for (Map.Entry<String, Float> entry : workPerResourceAndSlot.entrySet()) {
			// The 0.01 tolerance absorbs float rounding. For example, 1.5 and 0.5 on "a1@0" sum to
			// 2.0 and pass.
			assertTrue(entry.toString(), entry.getValue() <= WORK_PER_SLOT + 0.01f);
		}
	}

	/**
	 * Lets a test in which a local variable named build hides the field still reach the stage.
	 */
	private IProcessingStage build() {
		return build;
	}

	/**
	 * A shortcut with the build stage alone and stage transitions not enforced.
	 */
	private IRoadmapProblem problem(List<IProcessingItem> items, Set<IResourceGroup> teams, IEpisodeStream stream,
			int planningHorizon) {
		return problem(items, teams, stream, Lists.newArrayList(build), false, planningHorizon);
	}

	private IRoadmapProblem problem(List<IProcessingItem> items, Set<IResourceGroup> teams, IEpisodeStream stream,
			List<IProcessingStage> stages, boolean enforcedStageTransitions, int planningHorizon) {
		// Every item becomes a vertex but no edges are added, so problems built here have no
		// dependencies.
		DefaultDirectedGraph<IProcessingItem, DefaultEdge> graph = new DefaultDirectedGraph<IProcessingItem, DefaultEdge>(
				DefaultEdge.class);
		for (IProcessingItem item : items) {
			graph.addVertex(item);
		}
		return new RoadmapProblem(
				new Backlog(GraphBasedDependencyDefinition.createInstance(graph, Sets.<IScheduleWarning> newHashSet()),
						Sets.<IScheduleViolation> newHashSet(), Sets.<IScheduleWarning> newHashSet(), items),
				teams, new TimePlan(Sets.newHashSet(stream)),
				new ProcessingDefinition(stages, 3, 1f, enforcedStageTransitions, false, planningHorizon),
				RoadmapProblemStatistics.createInstance(Sets.newHashSet(items), teams));
	}

	/**
	 * Wraps a prepared problem for the solver's entry point and returns that same instance on
	 * every call.
	 */
	private static IRoadmapProblemDataSource source(final IRoadmapProblem problem) {
		return new IRoadmapProblemDataSource() {
			@Override
			public IRoadmapProblem getRoadmapProblem() {
				return problem;
			}
		};
	}

	/**
	 * One build stage demanding the given number of dev units, limited to the given teams and
	 * stream. The priority also serves, as text, for the last argument.
	 */
	private UnstructuredItem item(String id, int priority, float amount, Set<IResourceGroup> teams, IEpisodeStream stream) {
		IProcessingStageWorkPackage stagePackage = ProcessingStageWorkPackage
				.tryCreateFromDemandMap(build, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, amount)).get()).get();
		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stages = Maps.newLinkedHashMap();
		stages.put(build, stagePackage);
		AssignmentRestriction restriction = new MultiResourceGroupAssignment(teams);
		return new UnstructuredItem(id, id, priority, 0, AggregatedWorkPackage.tryCreateInstance(stages).get(),
				restriction, new StreamRestriction(stream), String.valueOf(priority));
	}

	/**
	 * The same demand as item, but built as an activity set under the parent "epic" and limited to
	 * a single team.
	 */
	private IProcessingItem story(String id, int priority, float amount, IResourceGroup team, IEpisodeStream stream) {
		IProcessingStageWorkPackage stagePackage = ProcessingStageWorkPackage
				.tryCreateFromDemandMap(build, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, amount)).get()).get();
		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stages = Maps.newLinkedHashMap();
		stages.put(build, stagePackage);
		return ActivitySet.createInstance(id, "epic", id, priority, AggregatedWorkPackage.tryCreateInstance(stages).get(),
				new MultiResourceGroupAssignment(Sets.newHashSet(team)), new StreamRestriction(stream),
				String.valueOf(priority), 0);
	}

	/**
	 * Each member supplies dev at rate 1 through ConstantWork, and the group's slots are
	 * RegularSlots under the group's id.
	 */
	private IResourceGroup team(String id, String... members) {
		Set<IWorkResource> resources = Sets.newHashSet();
		for (String member : members) {
			resources.add(new Resource(member, RmCollectionUtils.tryCreate(ImmutableMap.of(dev, 1f)).get(),
					new ConstantWork(), member, member));
		}
		return ResourceGroupFactory.createResourceGroup(id, resources, new RegularSlots(id), id, id);
	}

	/** Every slot offers the same amount of work. */
	private static class ConstantWork implements IWorkSlotFunction {

		@Override
		public int getFirstRegularTimeStep() {
			// Regular slots begin at step 0.
			return 0;
		}

		@Override
		public boolean isPositiveEnding() {
			return true;
		}

		@Override
		public float getUnassignedWorkInWorkSlot(int slotIndex) {
			// The same value for every index, never reduced here, so each slot always reports 2
			// units unassigned.
			return WORK_PER_SLOT;
		}
	}

	/** Back-to-back slots of equal length, starting at time step 0. */
	private static class RegularSlots implements WorkSlotsDefinition {

		private final String groupId;

		RegularSlots(String groupId) {
			this.groupId = groupId;
		}

		@Override
		public IWorkSlot getNextValidWorkSlotForReleaseTime(int timeStep) {
			// Integer division picks the slot that holds the step: step 7 gives slot 1, which
			// covers steps 5 to 9.
			return getWorkSlotWithIndex(timeStep / SLOT_LENGTH);
		}

		@Override
		public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
			return getWorkSlotWithIndex(workSlot.getIndex() + 1);
		}

		@Override
		public List<IWorkSlot> getWorkSlotsBetween(int begin, int end) {
			List<IWorkSlot> slots = Lists.newArrayList();
			// The slots of both end steps are included: begin 3 and end 12 give slots 0, 1 and 2.
			for (int index = begin / SLOT_LENGTH; index <= end / SLOT_LENGTH; index++) {
				slots.add(getWorkSlotWithIndex(index));
			}
			return slots;
		}

		@Override
		public boolean isWorkSlotStrict() {
			return false;
		}

		@Override
		public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
			// Treats every slot as fully staffed, so this is simply the slot that holds the step.
			return getNextValidWorkSlotForReleaseTime(timeStep);
		}

		@Override
		public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
			// A new WorkSlot is created on each call, carrying the group id, its first and last
			// step and its index.
			return new WorkSlot(groupId, getStartTimeStep(slotIndex), getEndTimeStep(slotIndex), slotIndex);
		}

		@Override
		public int getStartTimeStep(int slotIndex) {
			return slotIndex * SLOT_LENGTH;
		}

		@Override
		public int getEndTimeStep(int slotIndex) {
			// For example, slot 2 ends at 2*5+5-1 = 14.
			return slotIndex * SLOT_LENGTH + SLOT_LENGTH - 1;
		}

		@Override
		public int getDefaultSlotLength() {
			return SLOT_LENGTH;
		}

		@Override
		public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
			// Looking up a slot by id never finds one.
			return Optional.absent();
		}
	}
}
