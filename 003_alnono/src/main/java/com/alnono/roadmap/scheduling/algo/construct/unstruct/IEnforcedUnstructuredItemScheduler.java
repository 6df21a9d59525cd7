package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

/**
 * An item scheduler that tries to find a feasible schedule.
 */
public interface IEnforcedUnstructuredItemScheduler {

	/**
	 * Returns a complete feasible schedule if one exists. If none exists, {@link ItemNotSchedulableException} is
	 * thrown.
	 * 
	 * @param problem
	 *            the current status of the problem to solve
	 * @return a feasible schedule
	 * @throws ItemNotSchedulableException
	 *             if no schedule was found
	 * @throws InterruptedException
	 *             if interrupted
	 */
	IUnstructuredItemSchedule scheduleEnforced(IUnstructuredItemSchedulingProblem problem)
			throws ItemNotSchedulableException, InterruptedException;

}
