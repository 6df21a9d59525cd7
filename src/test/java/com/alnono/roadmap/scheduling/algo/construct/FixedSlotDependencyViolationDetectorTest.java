/*
 * Checks FixedSlotDependencyViolationDetector against a mocked schedule set, problem and
 * fixed-slot solution. The mocks supply the solution's fixed items, each item's direct
 * prerequisites through the problem's backlog, and the episodes' item schedules with their end
 * steps. Ids tie these together. The prerequisite's item and its schedule both use "prerequisite",
 * and the fixed item's interval is stubbed under "fixed".
 */
package com.alnono.roadmap.scheduling.algo.construct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.function.IntegerInterval;
import com.google.common.collect.Sets;

import java.util.Set;

import org.junit.Test;

/**
 * An item fixed to a slot ignores a prerequisite that has not ended before the slot starts.
 */
public class FixedSlotDependencyViolationDetectorTest {

	/**
	 * JUnit 4 creates a new test instance per test method, so each test gets its own detector.
	 */
	private final FixedSlotDependencyViolationDetector detector = new FixedSlotDependencyViolationDetector();

	@Test
	public void prerequisiteEndingInsideTheFixedSlotGivesAWarning() {
		IProcessingItem fixed = item("fixed");
		Set<IEpisodeSchedule> schedules = schedules(prerequisiteSchedule(7));
		IRoadmapProblem problem = problem(fixed);
		FixedSlotsAssignmentSolution solution = solution(fixed, 5);
		Set<IScheduleWarning> warnings = detector.getDependencyViolations(schedules, problem, solution);

		// The prerequisite ends at 7 while the fixed slot covers 5 to 9, so exactly one
		// IgnoredDependencyWarning for the fixed item is expected. The set comparison relies on
		// the warning's equality.
		assertEquals(Sets.<IScheduleWarning> newHashSet(new IgnoredDependencyWarning(fixed)), warnings);
	}

	@Test
	public void prerequisiteEndingBeforeTheFixedSlotGivesNone() {
		IProcessingItem fixed = item("fixed");
		Set<IEpisodeSchedule> schedules = schedules(prerequisiteSchedule(4));
		IRoadmapProblem problem = problem(fixed);
		FixedSlotsAssignmentSolution solution = solution(fixed, 5);
		// End 4 falls before the slot's start at 5, so nothing is reported.
		assertTrue(detector.getDependencyViolations(schedules, problem, solution).isEmpty());
	}

	@Test
	public void withoutFixedSlotSolutionThereIsNothingToCheck() {
		Set<IEpisodeSchedule> schedules = schedules(prerequisiteSchedule(7));
		IRoadmapProblem problem = problem(item("fixed"));
		// A null solution yields an empty set, even though the prerequisite ends late.
		assertTrue(detector.getDependencyViolations(schedules, problem, null).isEmpty());
	}

	private static IProcessingItem item(String id) {
		IProcessingItem item = mock(IProcessingItem.class);
		when(item.getId()).thenReturn(id);
		return item;
	}

	private static IUnstructuredItemSchedule prerequisiteSchedule(int end) {
		IUnstructuredItemSchedule schedule = mock(IUnstructuredItemSchedule.class);
		when(schedule.getId()).thenReturn("prerequisite");
		when(schedule.getEnd()).thenReturn(end);
		return schedule;
	}

	private static Set<IEpisodeSchedule> schedules(IUnstructuredItemSchedule itemSchedule) {
		Set<IUnstructuredItemSchedule> itemSchedules = Sets.newHashSet(itemSchedule);
		IEpisodeSchedule episodeSchedule = mock(IEpisodeSchedule.class);
		// The activity set schedules are an empty set, so the item schedule is the only schedule
		// that can match.
		when(episodeSchedule.getActivitySetSchedules()).thenReturn(Sets.<IActivitySetSchedule> newHashSet());
		when(episodeSchedule.getUnstructuredItemSchedules()).thenReturn(itemSchedules);
		return Sets.newHashSet(episodeSchedule);
	}

	private static IRoadmapProblem problem(IProcessingItem fixed) {
		// Its id equals the id of the schedule built in prerequisiteSchedule. Calls that are not
		// stubbed on these mocks return Mockito's defaults.
		IProcessingItem prerequisite = item("prerequisite");
		IDependencyDefinition dependencies = mock(IDependencyDefinition.class);
		when(dependencies.getDirectPrerequisites(fixed)).thenReturn(Sets.newHashSet(prerequisite));
		IBacklog backlog = mock(IBacklog.class);
		when(backlog.getDependencyDefinition()).thenReturn(dependencies);
		IRoadmapProblem problem = mock(IRoadmapProblem.class);
		when(problem.getBacklog()).thenReturn(backlog);
		return problem;
	}

	private static FixedSlotsAssignmentSolution solution(IProcessingItem fixed, int start) {
		FixedSlotsAssignmentSolution solution = mock(FixedSlotsAssignmentSolution.class);
		when(solution.getProcessingItems()).thenReturn(Sets.newHashSet(fixed));
		// The interval runs from start to start plus 4, so start 5 gives 5 to 9. It is stubbed for
		// the id "fixed", which every test's item uses.
		when(solution.getInterval("fixed")).thenReturn(new IntegerInterval(start, start + 4));
		return solution;
	}
}
