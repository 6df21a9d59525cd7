package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.alnono.roadmap.scheduling.algo.construct.common.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Attempts to schedule an {@link IActivitySetSchedulingProblem} and if not possible, triggers an exception.
 */
public interface IEnforcedActivitySetScheduler {

  /**
   * Try to schedule the given problem.
   * @param problem the problem to solve
   * @return a valid solution
   * @throws ItemNotSchedulableException if there is no solution where the set can be scheduled at all
   * @throws InterruptedException if the future is canceled before getting a result
   * @throws ReachedPlanningHorizonException if the algorithm reached the planning horizon without finding a solution
   */
  IActivitySetSchedule scheduleActivitySet(IActivitySetSchedulingProblem problem) throws ItemNotSchedulableException, InterruptedException, ReachedPlanningHorizonException;
}
