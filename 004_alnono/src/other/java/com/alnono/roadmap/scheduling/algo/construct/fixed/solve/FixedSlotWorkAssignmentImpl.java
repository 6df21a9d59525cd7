/*
 * Implements a work assignment by combining a solver decision variable with the slot and the
 * amount of work the solver gave that variable. Item id, resource, type, stage and group are all
 * read through the decision variable. Start, end, length, containment and overlap are delegated to
 * the slot, so the assignment's interval equals the slot's.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.function.IIntegerInterval;

class FixedSlotWorkAssignmentImpl implements FixedSlotWorkAssignment
{

    private final DecisionVariable decisionVariable;
    private final IWorkSlot slot;
    private final float assignment;

    FixedSlotWorkAssignmentImpl( final DecisionVariable decisionVariable, final IWorkSlot slot, final float assignment )
    {
        Preconditions.checkNotNull( decisionVariable, "variable must not be null" );
        Preconditions.checkNotNull( slot, "work slot must not be null" );
        // The 0.01 floor matches the cut-off in
        // FixedSlotItemsSolutionMapImpl.getWorkAssignmentMap, which skips smaller solver values
        // before it constructs assignments. A value such as 0.005 passed here throws
        // IllegalArgumentException.
        Preconditions.checkArgument( assignment >= 0.01f );

        this.decisionVariable = decisionVariable;
        this.slot = slot;
        this.assignment = assignment;
    }

    @Override
    public String getItemId()
    {
        // Resolved through the variable's item on each call rather than stored.
        return decisionVariable.getProcessingItem().getId();
    }

    @Override
    public IWorkResource getResource()
    {
        return decisionVariable.getResource();
    }

    @Override
    public IResourceType getResourceType()
    {
        return decisionVariable.getResourceType();
    }

    @Override
    public IWorkSlot getWorkSlot()
    {
        return slot;
    }

    @Override
    public float getAssignedWorkUnits()
    {
        return assignment;
    }

    @Override
    public IProcessingStage getProcessingStage()
    {
        return decisionVariable.getProcessingStage();
    }

    @Override
    public IResourceGroup getResourceGroup()
    {
        return decisionVariable.getResourceGroup();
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

}
