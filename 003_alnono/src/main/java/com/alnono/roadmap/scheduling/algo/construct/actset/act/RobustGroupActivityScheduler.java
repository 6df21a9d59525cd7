/*
 * Schedules one activity by translating its group problem into a bound assignment problem, solving
 * it and wrapping the result as an activity schedule. The flow ends with absent in two cases: when
 * the bound problem cannot be created, or when the solver finds no assignment. The solver is the
 * only state and is set at construction, so one instance serves many problems.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.data.solution.ActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.math.AssignmentProblemSolution;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblemSolver;
import com.alnono.roadmap.scheduling.math.BoundedAssignmentProblemSolver;
import com.alnono.util.LogUtil;

import javax.annotation.concurrent.Immutable;

@Immutable
public class RobustGroupActivityScheduler implements IGroupActivityScheduler {

  private static final Log LOGGER = Log.with(RobustGroupActivityScheduler.class);

  private final BoundAssignmentProblemSolver boundAssignmentProblemSolver;

  /**
   * Package-private constructor that accepts any bound assignment solver.
   */
  RobustGroupActivityScheduler(BoundAssignmentProblemSolver boundAssignmentProblemSolver) {
    this.boundAssignmentProblemSolver = boundAssignmentProblemSolver;
  }

  public RobustGroupActivityScheduler(int maxTestAssignmentsPerTeamStage, CancellationState cancellationState) {
    // Uses a bounded solver limited by maxTestAssignmentsPerTeamStage and observing the shared
    // cancellation state.
    this(new BoundedAssignmentProblemSolver(maxTestAssignmentsPerTeamStage, cancellationState));
  }

  @Override
  public Optional<IActivitySchedule> tryScheduleWithTimeBound(IGroupActivitySchedulingProblem problem, int timeLimit) throws InterruptedException {
    LogUtil.debug(LOGGER, "solve problem mit time bound %s: %s", timeLimit, problem);

    // The time limit is combined with the problem's own upper bound, and the smaller of the two
    // closes the interval searched.
    Optional<BoundAssignmentProblem> boundProblem = BoundActivitySchedulingProblem.tryCreate(problem, timeLimit);
    if (!boundProblem.isPresent()) {
      LogUtil.debug(LOGGER, "unsolvable problem specification");
      return Optional.absent();
    }

    Optional<AssignmentProblemSolution> assignmentSolution;
    assignmentSolution = boundAssignmentProblemSolver.trySolve(boundProblem.get());
    if (!assignmentSolution.isPresent()) {
      LogUtil.debug(LOGGER, "no solution found");
      return Optional.absent();
    }

    ISingleResourceGroupAssignment assignment = SingleResourceGroupAssignment.createInstanceFromAssignment(assignmentSolution.get(), problem);
    // The schedule records the problem's release time as given, independent of where the solver
    // placed the work.
    int releaseTime = problem.getLowerTimeBound();
    IActivitySchedule solution = new ActivitySchedule(problem.getActivity(), assignment, releaseTime);

    LogUtil.debug(LOGGER, "found solution: %s", solution);
    return Optional.of(solution);
  }
}
