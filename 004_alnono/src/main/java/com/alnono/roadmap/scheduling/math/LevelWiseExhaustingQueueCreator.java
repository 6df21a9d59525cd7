/*
 * Builds the exhaustive starting queue for a bound assignment problem. For each stage task problem
 * it lists every resource subset of one fixed size. MathUtil turns the lengths of these lists into
 * index tuples that cover their Cartesian product. Each tuple picks one subset per task, and that
 * pick is wrapped into a search state ordered by SearchStateComparator.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.StageTaskProblem;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.search.SearchState;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import org.uncommons.maths.combinatorics.CombinationGenerator;

class LevelWiseExhaustingQueueCreator
{

    static PriorityQueue<SearchState<AssignmentCandidate>> initializeQueue( BoundAssignmentProblem problem )
        throws InterruptedException
    {

        // There is one list per stage task, in the order of getStageTaskProblems; column j of the
        // matrix below indexes into list j.
        List<List<Set<AssignmentResource>>> problemsCombinations = generateAllCombinationsForAllSubTaskProblems( problem.getStageTaskProblems() );
        int[][] allCombinationsAsIndexMatrix = MathUtil.generateAllCombinationsAsMatrix( problemsCombinations );

        // PriorityQueue rejects an initial capacity below one, so an empty matrix still gets a
        // capacity of one.
        PriorityQueue<SearchState<AssignmentCandidate>> queue = new PriorityQueue<SearchState<AssignmentCandidate>>( Math.max( 1, allCombinationsAsIndexMatrix.length ),
                                                                                                                     new SearchStateComparator() );

        // The loop runs getCombinatorialCount rows, which must not exceed the matrix row count
        // (the product of all per-task list sizes), or the row access below fails.
        for ( int solutionIndex = 0; solutionIndex < problem.getCombinatorialCount(); solutionIndex++ )
        {
            List<Set<AssignmentResource>> combination = Lists.newArrayListWithCapacity( problem.getStageTaskProblems().size() );
            for ( int subTaskAssignmentIndex = 0; subTaskAssignmentIndex < allCombinationsAsIndexMatrix[solutionIndex].length; subTaskAssignmentIndex++ )
            {
                combination.add( problemsCombinations.get( subTaskAssignmentIndex )
                                                     .get( allCombinationsAsIndexMatrix[solutionIndex][subTaskAssignmentIndex] ) );
            }
            // Every state starts at the start of the problem's time interval; the state transition
            // adds later time steps when the fringe polls the state.
            queue.add( AssignmentSearchState.create( combination, problem, problem.getTimeInterval().getStart() ) );
        }

        return queue;
    }

    private static List<List<Set<AssignmentResource>>> generateAllCombinationsForAllSubTaskProblems( List<StageTaskProblem> stageTaskProblems )
    {
        List<CombinationGenerator<AssignmentResource>> combinators = createCombinators( stageTaskProblems );
        List<List<Set<AssignmentResource>>> problemsCombinations = Lists.newArrayListWithCapacity( combinators.size() );
        for ( CombinationGenerator<AssignmentResource> combinator : combinators )
        {
            List<Set<AssignmentResource>> problemCombinations = Lists.newArrayList();
            while ( combinator.hasMore() )
            {
                // Each subset is copied into a new HashSet, so no two combinations of a task share
                // a set instance.
                problemCombinations.add( Sets.newHashSet( combinator.nextCombinationAsArray() ) );
            }

            problemsCombinations.add( problemCombinations );
        }
        return problemsCombinations;
    }

    private static List<CombinationGenerator<AssignmentResource>> createCombinators( List<StageTaskProblem> stageTaskProblems )
    {
        List<CombinationGenerator<AssignmentResource>> combinators = Lists.newArrayListWithCapacity( stageTaskProblems.size() );
        for ( StageTaskProblem problem : stageTaskProblems )
        {
            combinators.add( createCombinator( problem ) );
        }
        return combinators;
    }

    /**
     * The subset size k is the task's maximum resource count, capped by the size of its skilled
     * pool, and only subsets of exactly k are produced. A pool of 5 with a maximum of 3 gives
     * C(5,3) = 10 sets; a maximum of 8 gives the single set of all 5.
     */
    private static CombinationGenerator<AssignmentResource> createCombinator( StageTaskProblem problem )
    {
        return new CombinationGenerator<AssignmentResource>( problem.getSkilledResourceSelection(), Math.min( problem.getMaxResources(),
                                                                                                              problem.getSkilledResourceSelection()
                                                                                                                     .size() ) );
    }

}
