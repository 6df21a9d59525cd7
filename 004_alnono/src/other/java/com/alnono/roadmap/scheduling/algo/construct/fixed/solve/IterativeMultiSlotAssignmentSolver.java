/*
 * Solves fixed-slot scheduling one slot at a time with two linear programs, then merges the
 * per-slot results. For each slot it first maximizes the total assigned work, and if that covers
 * all demand the result is used as it is. Otherwise a distribution problem spreads the
 * overbooking, and the slot's items are marked with warnings. Each slot contributes one solution
 * to the merged result.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.util.RmUtils;

import java.util.Set;

public class IterativeMultiSlotAssignmentSolver implements FixedSlotAssignmentSolver
{

    /**
     * Both solvers are held as fields and reused for every slot of every call.
     */
    private final MaximizationProblemLpSolver maximizeWorkLpSolver = new MaximizationProblemLpSolver();
    private final DistributeOverbookProblemLpSolver distributionProblemLpSolver = new
            DistributeOverbookProblemLpSolver();

    @Override
    public Optional<FixedSlotsAssignmentSolution> trySolveFixedSlots( final IRoadmapProblem problem )
    {
        final FixedSlotsAssignmentProblem slotsAssignmentProblem = FixedSlotsAssignmentProblem
                .tryCreate( problem ).orNull();

        if ( slotsAssignmentProblem == null )
        {
            return Optional.absent();
        }

        return Optional.<FixedSlotsAssignmentSolution>of( solve( slotsAssignmentProblem ) );
    }

    private FixedSlotsAssignmentSolution solve( final FixedSlotsAssignmentProblem slotsAssignmentProblem )
    {
        final Set<FixedSlotItemsSolution> solutions = Sets.newHashSet();
        final Set<IWorkSlot> slotsWithAssignments = slotsAssignmentProblem.getWorkSlotsWithAssignedItems();

        for ( final IWorkSlot workSlot : slotsWithAssignments )
        {
            // A new problem is built per slot with variable indices starting at zero, so each
            // solution array belongs to exactly one slot.
            final MaximizeWorkProblem maxWorkProblem = MaximizeWorkProblem.create( workSlot, slotsAssignmentProblem
            );
            final Optional<float[]> validSlotSolution = maximizeWorkLpSolver.solve( maxWorkProblem );
            if ( !validSlotSolution.isPresent() )
            {
                // no feasible solution found -> distribute the overbooking without a maximized work sum
                final DistributeOverbookProblem overbookProblem = DistributeOverbookProblem.create( maxWorkProblem,
                        0f );
                solutions.add( FixedSlotItemsSolutionMapImpl.create( overbookProblem,
                        distributionProblemLpSolver.solve( overbookProblem ) ) );
                continue;
            }

            final Optional<FixedSlotItemsSolution> validSolution = FixedSlotItemsSolutionMapImpl
                    .tryCreateCompleteSolution( maxWorkProblem, validSlotSolution.get() );

            if ( validSolution.isPresent() )
            {
                // we have found a complete solution
                solutions.add( validSolution.get() );
                continue;
            }

            // the solution is incomplete -> we need to distribute the work over all items
            final DistributeOverbookProblem overbookProblem = DistributeOverbookProblem.create( maxWorkProblem,
                    RmUtils.sum( validSlotSolution.get() ) );
            solutions.add( FixedSlotItemsSolutionMapImpl.create( overbookProblem,
                    distributionProblemLpSolver.solve( overbookProblem ) ) );
        }

        return MultiSlotAssignmentSolutionImpl.create( solutions );
    }

}
