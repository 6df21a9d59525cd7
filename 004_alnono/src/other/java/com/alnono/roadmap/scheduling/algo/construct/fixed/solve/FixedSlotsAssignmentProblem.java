/*
 * Groups the roadmap's backlog items by the work slot each one is fixed to, so the solver can
 * handle one slot at a time. Each item is offered to
 * FixedSlotItemAssignmentProblem.tryCreateForItem, and items for which it gives no problem are
 * left out. tryCreate returns absent when no item has a problem, and the solver then returns
 * absent as well.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

class FixedSlotsAssignmentProblem
{

    private final Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems;

    FixedSlotsAssignmentProblem( final Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems )
    {
        this.slotAssignmentProblems = slotAssignmentProblems;
    }

    static Optional<FixedSlotsAssignmentProblem> tryCreate( final IRoadmapProblem problem )
    {
        final Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems = getSlotProblems( problem );

        if ( slotAssignmentProblems.isEmpty() )
        {
            return Optional.absent();
        }

        return Optional.of( new FixedSlotsAssignmentProblem( slotAssignmentProblems ) );
    }

    private static Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> getSlotProblems( final IRoadmapProblem problem )
    {
        final Map<IWorkSlot, Set<FixedSlotItemAssignmentProblem>> slotAssignmentProblems = Maps.newHashMap();

        for ( final IProcessingItem item : problem.getBacklog().getProcessingItems() )
        {
            final FixedSlotItemAssignmentProblem itemProblem = FixedSlotItemAssignmentProblem
                    .tryCreateForItem( item ).orNull();

            if ( itemProblem != null )
            {
                // Items fixed to the same slot collect in one set under that slot's key.
                RmUtils.addToKeyedSets( slotAssignmentProblems, itemProblem.getWorkSlot(), itemProblem );
            }
        }

        return slotAssignmentProblems;
    }

    Set<IWorkSlot> getWorkSlotsWithAssignedItems()
    {
        return slotAssignmentProblems.keySet();
    }

    Set<FixedSlotItemAssignmentProblem> getAssignmentProblemsForSlot( final IWorkSlot workSlot )
    {
        // Plain map lookup: a slot that is not in getWorkSlotsWithAssignedItems gives null.
        return slotAssignmentProblems.get( workSlot );
    }
}
