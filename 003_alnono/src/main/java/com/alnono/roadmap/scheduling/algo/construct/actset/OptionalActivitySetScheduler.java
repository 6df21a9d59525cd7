/*
 * Schedules an activity set within the problem's upper time bound and returns absent when no
 * schedule is found. The exception is a problem whose upper bound is the planning horizon: there,
 * finding nothing raises ReachedPlanningHorizonException. Each call builds a fresh
 * TimeLimitedTerminationCondition from the problem's bound. It hands that condition to the
 * inherited scheduleActivitySet, which performs the actual search.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.util.LogUtil;

public class OptionalActivitySetScheduler extends AbstractActivitySetScheduler implements IOptionalActivitySetScheduler {
  private static final Log LOGGER = Log.with(OptionalActivitySetScheduler.class);

  /**
   * Package-private constructor that accepts the resource-pool scheduler and the schedule
   * evaluation directly instead of building defaults.
   */
  OptionalActivitySetScheduler(IActivitySetResourcePoolScheduler activitySetResourcePoolScheduler, IActivitySetScheduleEvaluation activitySetScheduleEvalution) {
    super(activitySetResourcePoolScheduler, activitySetScheduleEvalution);
  }

  /**
   * Wires a GroupActivitySetScheduler, bounded by maxTestAssignmentsPerTeamStage and sharing the
   * given cancellation state, with a default ActivitySetScheduleEvaluation.
   */
  public OptionalActivitySetScheduler(int maxTestAssignmentsPerTeamStage, CancellationState cancellationState) {
    this(new GroupActivitySetScheduler(maxTestAssignmentsPerTeamStage, cancellationState), new ActivitySetScheduleEvaluation());
  }

  @Override
  public Optional<IActivitySetSchedule> scheduleActivitySetWithTimeLimit(IActivitySetSchedulingProblem problem) throws ReachedPlanningHorizonException, InterruptedException {
    Preconditions.checkNotNull(problem, "problem must not be null");

    LogUtil.debug(LOGGER, "schedule activity set: %s", problem);
    // A new condition per call keeps the best schedule remembered for one problem from narrowing
    // the time bound of the next problem.
    IActivitySetSchedulingTerminationCondition terminationCondition = new TimeLimitedTerminationCondition(problem.getUpperTimeBound());
    Optional<IActivitySetSchedule> activitySetSchedule = scheduleActivitySet(problem, terminationCondition);

    // if we reached the planning horizon without a solution, this should be reported (if problem setup properly)
    if (!activitySetSchedule.isPresent() && problem.isUpperTimeBoundPlanningHorizon()) {
      throw new ReachedPlanningHorizonException(problem.getId());
    }

    return activitySetSchedule;
  }
}
