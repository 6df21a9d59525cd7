/*
 * Solves a bound assignment problem in three steps: it picks a search fringe by problem size, runs
 * the search solver on it, and converts any candidate found into an AssignmentProblemSolution.
 * Small problems are searched exhaustively level by level. Large ones are sampled, using at most
 * maxTestAssignments combinations.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.math.IntMath;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidateSolution;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.roadmap.scheduling.math.search.DefaultSearchBasedSolver;
import com.alnono.roadmap.scheduling.math.search.SearchBasedSolver;

public class BoundedAssignmentProblemSolver implements BoundAssignmentProblemSolver {

    private final int maxTestAssignments;
    private final SearchBasedSolver searchBasedSolver;

    public BoundedAssignmentProblemSolver(int maxTestAssignments, CancellationState cancellationState) {
        this(maxTestAssignments, new DefaultSearchBasedSolver(cancellationState));
    }

    BoundedAssignmentProblemSolver(int maxTestAssignments, DefaultSearchBasedSolver searchBasedSolver) {
        this.maxTestAssignments = maxTestAssignments;
        this.searchBasedSolver = searchBasedSolver;
    }

    @Override
    public Optional<AssignmentProblemSolution> trySolve(BoundAssignmentProblem problem) throws InterruptedException {
        AssignmentFringe fringe = chooseFringe(problem);
        Optional<AssignmentCandidateSolution> solution = searchBasedSolver.tryFindSolution(fringe);

        if (!solution.isPresent()) {
            return Optional.absent();
        }
        AssignmentProblemSolution assignmentSolution = AssignmentProblemSolutionImpl.create(solution.get(), problem);
        return Optional.of(assignmentSolution);
    }

    private AssignmentFringe chooseFringe(BoundAssignmentProblem problem) throws InterruptedException {
        // Counts the ways to pick min(n, maxResources) of the n skilled resources, e.g. 10
        // resources and a limit of 3 give 120, so a maxTestAssignments of 100 selects sampling.
        // Guava's binomial returns Integer.MAX_VALUE on overflow, which also selects sampling; a
        // negative limit makes it throw.
        int combinationsCount = IntMath.binomial(problem.getSkilledResources().size(),
                Math.min(problem.getSkilledResources().size(), problem.getMaxResources()));
        if (combinationsCount > maxTestAssignments) {
            return SamplingFringe.createInstance(problem, maxTestAssignments);
        } else {
            return LevelWiseExhaustingFringe.createInstance(problem);
        }
    }
}
