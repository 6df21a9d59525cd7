/*
 * Solves a bound assignment problem by best-first search. It builds a fringe seeded either with
 * every resource combination or with a sample of them, and passes it to the search-based solver. A
 * candidate that the solver finds is converted into an assignment problem solution for the same
 * problem. Both kinds of fringe advance states through time with a DefaultStateTransition.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidateSolution;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.roadmap.scheduling.math.search.DefaultSearchBasedSolver;
import com.alnono.roadmap.scheduling.math.search.SearchBasedSolver;

public class BoundedAssignmentProblemSolver
    implements BoundAssignmentProblemSolver
{
    private final int maxTestAssignments;
    private final SearchBasedSolver searchBasedSolver;
    private final SamplingQueueCreator samplingQueueCreator;

    /**
     * The public constructor wires in a cancellation-aware default solver and a sampling queue
     * creator; the package constructor lets both be replaced.
     */
    public BoundedAssignmentProblemSolver( int maxTestAssignments, CancellationState cancellationState )
    {
        this( maxTestAssignments, new DefaultSearchBasedSolver( cancellationState ), new SamplingQueueCreator() );
    }

    BoundedAssignmentProblemSolver( int maxTestAssignments,
                                    DefaultSearchBasedSolver searchBasedSolver,
                                    SamplingQueueCreator samplingQueueCreator )
    {
        this.maxTestAssignments = maxTestAssignments;
        this.searchBasedSolver = searchBasedSolver;
        this.samplingQueueCreator = samplingQueueCreator;

    }

    @Override
    public Optional<AssignmentProblemSolution> trySolve( BoundAssignmentProblem problem )
        throws InterruptedException
    {
        AssignmentFringe fringe = chooseFringe( problem );
        Optional<AssignmentCandidateSolution> solution = searchBasedSolver.tryFindSolution( fringe );

        // A search that finds nothing yields an absent result rather than an exception.
        if ( !solution.isPresent() )
        {
            return Optional.absent();
        }

        AssignmentProblemSolution assignmentSolution = AssignmentProblemSolutionImpl.create( solution.get(), problem );

        return Optional.of( assignmentSolution );
    }

    private AssignmentFringe chooseFringe( BoundAssignmentProblem problem )
        throws InterruptedException
    {
        // With maxTestAssignments at 100, a problem with 240 combinations is sampled down to 100
        // starting states, while one with 60 is seeded exhaustively.
        if ( problem.getCombinatorialCount() > maxTestAssignments )
        {
            return new JitFringe( samplingQueueCreator.createPriorityQueue( problem, maxTestAssignments ),
                                  DefaultStateTransition.createInstance( problem ) );
        } else
        {
            return new JitFringe( LevelWiseExhaustingQueueCreator.initializeQueue( problem ),
                                  DefaultStateTransition.createInstance( problem ) );
        }
    }

}
