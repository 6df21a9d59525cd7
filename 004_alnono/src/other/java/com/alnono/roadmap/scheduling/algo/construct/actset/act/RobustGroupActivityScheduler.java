/*
 * Schedules one group activity within a time limit in three steps: build a bound assignment
 * problem, solve it, and turn the solver's answer into an activity schedule. When building or
 * solving yields absent, it logs at debug level and returns absent, so the caller only ever sees a
 * complete schedule or nothing. The public constructor pairs a BoundedAssignmentProblemSolver,
 * limited by the test assignments allowed per team stage and a cancellation state, with the
 * creator that ignores stage task assignment requirements. The package-private constructor accepts
 * any solver and creator.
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

/**
 * robustly schedules group activities using a BoundedAssignmentProblemSolver
 *
 */

@Immutable
public class RobustGroupActivityScheduler implements IGroupActivityScheduler {

    private static final Log LOGGER = Log.with(RobustGroupActivityScheduler.class);

    private final BoundAssignmentProblemSolver boundAssignmentProblemSolver;

    private final IBoundAssignmentProblemCreator boundAssignmentProblemCreator;

    RobustGroupActivityScheduler(BoundAssignmentProblemSolver boundAssignmentProblemSolver, //
            IBoundAssignmentProblemCreator boundAssignmentProblemCreator) {
        this.boundAssignmentProblemSolver = boundAssignmentProblemSolver;
        this.boundAssignmentProblemCreator = boundAssignmentProblemCreator;
    }

    public RobustGroupActivityScheduler(int maxTestAssignmentsPerTeamStage, CancellationState cancellationState) {
        this(new BoundedAssignmentProblemSolver(maxTestAssignmentsPerTeamStage, cancellationState), //
                new TaskAssignmentIgnoringAssignmentProblemCreator());
    }

    @Override
    public Optional<IActivitySchedule> tryScheduleWithTimeBound(IGroupActivitySchedulingProblem problem, //
            int timeLimit) throws InterruptedException {
        LogUtil.debug(LOGGER, "solve problem with time bound %s: %s", timeLimit, problem);

        // Absent here means either no work slots up to the limit or a stage task with no usable
        // resource.
        Optional<BoundAssignmentProblem> boundProblem = boundAssignmentProblemCreator.tryCreate(problem, timeLimit);

        if (!boundProblem.isPresent()) {
            LogUtil.debug(LOGGER, "unsolvable problem specification");
            return Optional.absent();
        }

        // try solving the Problem
        Optional<AssignmentProblemSolution> assignmentSolution = boundAssignmentProblemSolver.trySolve(boundProblem.get());
        if (!assignmentSolution.isPresent()) {
            LogUtil.debug(LOGGER, "no solution found");
            return Optional.absent();
        }

        // The solver's assignment is mapped back onto the original problem, which supplies the
        // lookups needed to resolve it.
        ISingleResourceGroupAssignment assignment = SingleResourceGroupAssignment.createInstanceFromAssignment(assignmentSolution.get(), problem);

        // The schedule starts from the problem's lower time bound, which is the activity release
        // time given to the factory.
        int releaseTime = problem.getLowerTimeBound();
        IActivitySchedule solution = new ActivitySchedule(problem.getActivity(), assignment, releaseTime);
        LogUtil.debug(LOGGER, "found solution: %s", solution);

        return Optional.of(solution);
    }
}
