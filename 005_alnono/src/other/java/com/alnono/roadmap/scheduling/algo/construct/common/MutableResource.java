/*
 * Tracks how much work has been assigned to one work resource in each work slot. It layers a
 * per-slot-index step function over the immutable resource it wraps. Every query except those
 * about assignments is passed to the wrapped resource. Free work is the wrapped resource's
 * unassigned work minus the amount assigned here, so the two must always be read together.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmConstants;
import com.alnono.util.function.IMutableDiscreteStepFunction;
import com.alnono.util.function.StepFunctionArrayListImpl;

import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Basic mutable resource implementation. The work assignments allow setting and unsetting work assignments to specific
 * timesteps, as well as querying information about free time.
 */
@NotThreadSafe
public class MutableResource implements IMutableResource {

    private final IWorkResource wrapped;
    /**
     * Holds the assigned amount per slot index; assignWork and unassignWork are its only writers.
     */
    private final IMutableDiscreteStepFunction assignmentFunction;

    /**
     * Package-private; createInstance is the public way in and pairs the wrapper with its own new
     * step function.
     */
    MutableResource(IWorkResource wrapped, IMutableDiscreteStepFunction assignmentFunction) {
        this.wrapped = wrapped;
        this.assignmentFunction = assignmentFunction;
    }

    @Override
    public void assignWork(IWorkSlot timeStep, double amount) {
        assignmentFunction.addAt(timeStep.getIndex(), amount);
    }

    @Override
    public void unassignWork(IWorkSlot timeStep, double amount) {
        // Unassigning adds the negated amount, so assigning 5 and then unassigning 5 returns the
        // slot to its earlier value.
        assignmentFunction.addAt(timeStep.getIndex(), -amount);
    }

    @Override
    public String getId() {
        return wrapped.getId();
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getTypeSupplies() {
        return wrapped.getTypeSupplies();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return wrapped.getResourceTypes();
    }

    @Override
    public double getUnassignedWorkInWorkSlot(IWorkSlot workSlot) {
        // For example, capacity 8 with 6 assigned leaves 2, while capacity 8 with 9 assigned gives
        // -1, which the check below clamps to 0.
        double remaining = wrapped.getUnassignedWorkInWorkSlot(workSlot)
                - assignmentFunction.getAt(workSlot.getIndex());
        // Values below RmConstants.MIN_DOUBLE, including rounding leftovers and negative values,
        // are reported as exactly zero.
        if (remaining < RmConstants.MIN_DOUBLE) {
            return 0.0d;
        }
        return remaining;
    }

    @Override
    public double getAssignedWorkInWorkSlot(IWorkSlot workSlot) {
        return assignmentFunction.getAt(workSlot.getIndex());
    }

    @Override
    public boolean isUnlimitedAvailable() {
        return wrapped.isUnlimitedAvailable();
    }

    @Override
    public boolean hasUnassignedWorkInWorkSlot(IWorkSlot workSlot) {
        // Uses the same threshold as the clamp above, so a remainder smaller than MIN_DOUBLE
        // counts as no free work.
        return getUnassignedWorkInWorkSlot(workSlot) >= RmConstants.MIN_DOUBLE;
    }

    @Override
    public int getFirstRegularTimeStep() {
        return wrapped.getFirstRegularTimeStep();
    }

    @Override
    public int getFirstWorkSlotWithoutAssignment(IWorkSlot workSlot) {
        // Scans slot indices upward from the given slot and returns the first index whose assigned
        // amount is below MIN_DOUBLE. It returns an index, not a slot object, and throws
        // RuntimeException if none is found before Integer.MAX_VALUE.
        for (int i = workSlot.getIndex(); i < Integer.MAX_VALUE; ++i) {
            if (assignmentFunction.getAt(i) < RmConstants.MIN_DOUBLE) {
                return i;
            }
        }
        throw new RuntimeException();
    }

    @Override
    public String getSortKey() {
        return wrapped.getSortKey();
    }

    @Override
    public boolean isPositiveEnding() {
        return wrapped.isPositiveEnding();
    }

    @Override
    public String toString() {
        return "MutableResource [id = " + getId() + "]";
    }

    /**
     * Creates a new mutable resource wrapping an immutable work resource definition.
     * 
     * @param resourceDefinition
     *            the work resource to wrap (not null)
     * @return a new instance
     */
    public static MutableResource createInstance(IWorkResource resourceDefinition) {
        Preconditions.checkNotNull(resourceDefinition, "wrapped work resource definition must not be null");
        // Each instance gets its own new step function, so assignments made to one resource never
        // show up in another.
        return new MutableResource(resourceDefinition, new StepFunctionArrayListImpl(0d));
    }

}
