/*
 * Wraps one decision variable together with the work slot it was solved for and the amount of work
 * the solver gave it. Item id, resource, resource type, stage and group are read through the
 * decision variable on every call. Start, end, length, containment and overlap queries are passed
 * straight to the slot, so the assignment behaves as an interval equal to its slot.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;
import com.alnono.util.function.IIntegerInterval;

/**
 * Immutable implementation of {@link FixedSlotWorkAssignment}.
 * 
 */
class FixedSlotWorkAssignmentImpl implements FixedSlotWorkAssignment {
    private final DecisionVariable decisionVariable;
    private final IWorkSlot slot;
    private final float assignment;

    FixedSlotWorkAssignmentImpl(DecisionVariable decisionVariable, IWorkSlot slot, float assignment) {
        Preconditions.checkNotNull(decisionVariable, "variable must not be null");
        Preconditions.checkNotNull(slot, "work slot must not be null");
        // Assigned work must be at least RmConstants.MIN_VALUE; a smaller value makes
        // Preconditions throw IllegalArgumentException, so no instance ever holds work below that
        // bound.
        Preconditions.checkArgument(assignment >= RmConstants.MIN_VALUE);

        this.decisionVariable = decisionVariable;
        this.slot = slot;
        this.assignment = assignment;
    }

    @Override
    public String getItemId() {
        // The id comes from the decision variable's processing item, so assignments built from
        // variables of the same item report the same id.
        return decisionVariable.getProcessingItem().getId();
    }

    @Override
    public IWorkResource getResource() {
        return decisionVariable.getResource();
    }

    @Override
    public IResourceType getResourceType() {
        return decisionVariable.getResourceType();
    }

    @Override
    public IWorkSlot getWorkSlot() {
        return slot;
    }

    @Override
    public float getAssignedWorkUnits() {
        return assignment;
    }

    @Override
    public IProcessingStage getProcessingStage() {
        return decisionVariable.getProcessingStage();
    }

    @Override
    public IResourceGroup getResourceGroup() {
        return decisionVariable.getResourceGroup();
    }

    /**
     * The interval methods from here on use the slot's bounds, not the amount of work; an
     * assignment with very little work still spans the whole slot.
     */
    @Override
    public int getStart() {
        return slot.getStart();
    }

    @Override
    public int getEnd() {
        return slot.getEnd();
    }

    @Override
    public int getLength() {
        return slot.getLength();
    }

    @Override
    public boolean contains(int value) {
        return slot.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
        return slot.getOverlappingInterval(interval);
    }
}
