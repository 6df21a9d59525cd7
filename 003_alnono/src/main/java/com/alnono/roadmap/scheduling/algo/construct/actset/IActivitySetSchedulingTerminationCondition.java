package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Encapsulates termination condition for activity set scheduling algorithms, including the callbacks for any newly
 * found schedule. Allows apart from time limits, also to use different termination criteria such as cost, etc.
 */
public interface IActivitySetSchedulingTerminationCondition {

  /**
   * Check whether the new schedule improves the solution. If yes, than adapt the termination condition to it.
   * @param activitySetSchedule the new schedule
   * @return true if this schedule is better, false if not
   */
  boolean updateBestFoundSchedule(IActivitySetSchedule activitySetSchedule);

  /**
   * Returns the upper time limit that the algorithm must respect (given the best known solution so far).
   * In addition to the {@link IActivitySetSchedulingProblem} upper time limit, this can be used to incorporate a time limit
   * derived from the given solutions.
   * @return the upper bound of the time interval the algorithm must consider
   */
  int getUpperTimeBound();
}
