/*
 * Checks how TimeLimitedTerminationCondition moves its upper bound as schedules are offered
 * through updateBestFoundSchedule. The bound starts at the problem's limit. In these cases a
 * warning-free schedule that ends before the current best is taken: true is returned and the bound
 * drops to its end. A schedule with warnings leaves the bound where it is, and it does not replace
 * a warning-free schedule.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.google.common.collect.Sets;

import java.util.Set;

import org.junit.Test;

/**
 * The bound the activity set search must respect: the problem's limit, tightened only by a
 * warning-free schedule.
 */
public class TimeLimitedTerminationConditionTest {

	@Test
	public void aWarningFreeScheduleTightensTheBoundToItsEnd() {
		TimeLimitedTerminationCondition condition = new TimeLimitedTerminationCondition(50);
		assertEquals(50, condition.getUpperTimeBound());

		// 40 ends before the limit of 50, so it is accepted and becomes the bound.
		assertTrue(condition.updateBestFoundSchedule(schedule(40, Sets.<IScheduleWarning> newHashSet())));
		assertEquals(40, condition.getUpperTimeBound());

		// 45 ends after the best of 40, so it is refused and the bound stays at 40.
		assertFalse(condition.updateBestFoundSchedule(schedule(45, Sets.<IScheduleWarning> newHashSet())));
		assertEquals(40, condition.getUpperTimeBound());
	}

	@Test
	public void aScheduleWithWarningsKeepsTheProblemLimitAndLosesToOneWithout() {
		TimeLimitedTerminationCondition condition = new TimeLimitedTerminationCondition(50);
		// This schedule ends at 20 but carries a warning, so the bound stays at the problem's 50.
		condition.updateBestFoundSchedule(schedule(20, Sets.newHashSet(mock(IScheduleWarning.class))));
		assertEquals(50, condition.getUpperTimeBound());

		// The warning-free 30 wins over the warned 20, even though it ends later.
		assertTrue(condition.updateBestFoundSchedule(schedule(30, Sets.<IScheduleWarning> newHashSet())));
		assertEquals(30, condition.getUpperTimeBound());
	}

	@Test
	public void aScheduleWithWarningsDoesNotReplaceAWarningFreeOneThatEndsLater() {
		TimeLimitedTerminationCondition condition = new TimeLimitedTerminationCondition(50);
		condition.updateBestFoundSchedule(schedule(40, Sets.<IScheduleWarning> newHashSet()));

		// Ending earlier, at 30, does not let a schedule with a warning displace the warning-free
		// 40.
		assertFalse(condition.updateBestFoundSchedule(schedule(30, Sets.newHashSet(mock(IScheduleWarning.class)))));
		assertEquals(40, condition.getUpperTimeBound());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aNegativeLimitIsRejected() {
		new TimeLimitedTerminationCondition(-1);
	}

	/**
	 * A mock schedule that offers only an end step and a warning set.
	 */
	private static IActivitySetSchedule schedule(int end, Set<IScheduleWarning> warnings) {
		IActivitySetSchedule schedule = mock(IActivitySetSchedule.class);
		when(schedule.getEnd()).thenReturn(end);
		when(schedule.getWarnings()).thenReturn(warnings);
		return schedule;
	}
}
