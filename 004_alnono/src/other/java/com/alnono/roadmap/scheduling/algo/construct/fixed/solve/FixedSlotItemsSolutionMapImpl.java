/*
 * Holds the outcome of solving one work slot: the slot, the work assignments grouped by processing
 * item, and any schedule warnings. The two static factories turn a solver's float array into that
 * map by reading each decision variable's value at its index. tryCreateCompleteSolution builds a
 * result only when the maximization covered all demand, and it attaches no warnings. create, used
 * for overbooked slots, marks every item of the problem with an OverbookedWarning. Interval
 * queries are answered by the slot.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class FixedSlotItemsSolutionMapImpl implements FixedSlotItemsSolution
{

    private final IWorkSlot slot;
    /**
     * Keys are only items that received at least one assignment of 0.01 units or more. Items whose
     * variables all fell below that are absent, so getProcessingItems can be smaller than the
     * problem's item list.
     */
    private final Map<IProcessingItem, Set<FixedSlotWorkAssignment>> workAssignments;
    private final Set<IScheduleWarning> warnings;

    FixedSlotItemsSolutionMapImpl( final IWorkSlot workSlot, final Map<IProcessingItem, Set<FixedSlotWorkAssignment>>
            workAssignments, final Set<IScheduleWarning> warnings )
    {
        this.slot = workSlot;
        this.workAssignments = workAssignments;
        this.warnings = warnings;
    }

    @Override
    public Set<IProcessingItem> getProcessingItems()
    {
        return workAssignments.keySet();
    }

    @Override
    public IWorkSlot getWorkSlot()
    {
        return slot;
    }

    @Override
    public IResourceGroup getResourceGroup()
    {
        // Takes the group from the first resource pool of whichever item the key set's iterator
        // yields first, casting that pool to IResourcePool. With an empty map the first next()
        // throws NoSuchElementException.
        return ( (IResourcePool) workAssignments.keySet().iterator().next().getAssignmentRestriction()
                .getResourcePools().iterator().next() ).getResourceGroup();
    }

    @Override
    public Set<FixedSlotWorkAssignment> getWorkAssignments( final String itemId )
    {
        // Filters a freshly merged set of all assignments by item id. Guava's Sets.filter returns
        // a view over that set, not a separate copy.
        return Sets.filter( getWorkAssignments(), new Predicate<FixedSlotWorkAssignment>()
        {
            @Override
            public boolean apply( final FixedSlotWorkAssignment fixedSlotWorkAssignment )
            {
                return itemId.equals( fixedSlotWorkAssignment.getItemId() );
            }
        } );

    }

    @Override
    public Set<FixedSlotWorkAssignment> getWorkAssignments()
    {
        // Merges the per-item sets on every call, so each by-item or by-stage query rebuilds this
        // set.
        return RmCollectionUtils.getMergedSet( workAssignments.values() );
    }

    @Override
    public Set<FixedSlotWorkAssignment> getWorkAssignmentsForStage( final String itemId, final String stageId )
    {
        return Sets.filter( getWorkAssignments(), new Predicate<FixedSlotWorkAssignment>()
        {
            @Override
            public boolean apply( final FixedSlotWorkAssignment fixedSlotWorkAssignment )
            {
                return itemId.equals( fixedSlotWorkAssignment.getItemId() ) && stageId.equals( fixedSlotWorkAssignment
                        .getProcessingStage().getId() );
            }
        } );
    }

    @Override
    public Set<IScheduleWarning> getWarnings()
    {
        return warnings;
    }

    @Override
    public int getStart()
    {
        return slot.getStart();
    }

    @Override
    public int getEnd()
    {
        return slot.getEnd();
    }

    @Override
    public int getLength()
    {
        return slot.getLength();
    }

    @Override
    public boolean contains( final int value )
    {
        return slot.contains( value );
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval( final IIntegerInterval interval )
    {
        return slot.getOverlappingInterval( interval );
    }

    public static Optional<FixedSlotItemsSolution> tryCreateCompleteSolution( final MaximizeWorkProblem problem,
            final float[] solution )
    {
        // Completeness is judged by comparing the sum of the whole array with the sum of item
        // demands, within a 0.01 tolerance.
        if ( problem.isCompleteSolution( solution ) )
        {
            return Optional.<FixedSlotItemsSolution>of( new FixedSlotItemsSolutionMapImpl( problem.getWorkSlot(),
                    getWorkAssignmentMap( problem.getWorkDecisionVariables(), solution, problem
                            .getWorkSlot() ), Sets.<IScheduleWarning>newHashSet() ) );
        }
        return Optional.<FixedSlotItemsSolution>absent();
    }

    public static FixedSlotItemsSolutionMapImpl create( final DistributeOverbookProblem problem,
            final float[] solution )
    {
        return new FixedSlotItemsSolutionMapImpl( problem.getWorkSlot(), getWorkAssignmentMap( problem
                .getWorkDecisionVariables(), solution, problem.getWorkSlot() ), createWarningsForAllItems( problem
                .getItems() ) );
    }

    private static Map<IProcessingItem, Set<FixedSlotWorkAssignment>> getWorkAssignmentMap(
            final Collection<DecisionVariable> decisionVariables, final float[] solution, final IWorkSlot workSlot )
    {
        final Map<IProcessingItem, Set<FixedSlotWorkAssignment>> assignmentMap = Maps.newHashMap();

        for ( final DecisionVariable itemVar : decisionVariables )
        {
            // Values under 0.01 are treated as zero and dropped, which keeps every
            // FixedSlotWorkAssignmentImpl created here above its constructor's 0.01 precondition.
            // Example: a solution of [0.005, 2.0] yields a single assignment of 2.0 units, for the
            // variable at index 1.
            if( solution[itemVar.getIndex()] < 0.01f )
            {
                continue;
            }

            RmUtils.addToKeyedSets( assignmentMap, itemVar.getProcessingItem(), new FixedSlotWorkAssignmentImpl(
                    itemVar, workSlot, solution[itemVar.getIndex()] ) );
        }

        return assignmentMap;
    }

    private static Set<IScheduleWarning> createWarningsForAllItems( final List<IProcessingItem> items )
    {
        final Set<IScheduleWarning> warnings = Sets.newHashSet();
        for ( final IProcessingItem item : items )
        {
            // Adds one warning per item, including items that end up with no assignment in the
            // map.
            warnings.add( new OverbookedWarning( item.getId() ) );
        }
        return warnings;
    }

}
