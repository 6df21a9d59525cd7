package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Attempts to schedule an {@link IActivitySetSchedulingProblem} and if not possible, returns absent
 */
public interface IOptionalActivitySetScheduler {

  /**
   * Try to schedule the given problem.
   * @param problem the problem to solve
   * @return a valid solution or absent if none could be found in the given time span
   * @throws InterruptedException if the future is canceled before getting a result
   * @throws ReachedPlanningHorizonException if the algorithm reached the planning horizon without a solution before the time limits
   */
  Optional<IActivitySetSchedule> scheduleActivitySetWithTimeLimit(IActivitySetSchedulingProblem problem)  throws InterruptedException, ReachedPlanningHorizonException;
}
