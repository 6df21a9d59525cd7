package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

/**
 * Scheduler that returns an optional item schedule for a given item schedule problem. It may return an absent schedule
 * if it is not able to find one.
 */
public interface IOptionalUnstructItemScheduler {

	/**
	 * Throws an InterruptedException if the thread is interrupted.
	 */
	Optional<IUnstructuredItemSchedule> scheduleWithTimeLimit(IUnstructuredItemSchedulingProblem problem, int timeLimit)
			throws InterruptedException;

}
