/*
 * Wraps an immutable work resource and records how much work has been assigned to it in each slot,
 * in a step function that starts at 0. Assigning adds to a slot and unassigning subtracts from it.
 * Unassigned work is the wrapped resource's unassigned work minus what is recorded here, floored
 * at zero. Identity, types, availability and sort key are passed through to the wrapped resource.
 * The class is marked as not thread-safe, so callers must not share an instance across threads.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.function.IMutableDiscreteStepFunction;
import com.alnono.util.function.StepFunctionTroveListImpl;

import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An assignment target.
 * 
 */
@NotThreadSafe
public class MutableResource implements IMutableResource {

    private final IWorkResource wrapped;

    /**
     * Total work assigned per slot index by this wrapper, kept separately from the wrapped
     * resource.
     */
    private final IMutableDiscreteStepFunction assignmentFunction;

    MutableResource(IWorkResource wrapped, IMutableDiscreteStepFunction assignmentFunction) {
	this.wrapped = wrapped;
	this.assignmentFunction = assignmentFunction;
    }

    @Override
    public void assignWork(final int slotIndex, final float amount) {
	this.assignmentFunction.addAt(slotIndex, amount);
    }

    @Override
    public void unassignWork(final int slotIndex, final float amount) {
	// Amounts are added exactly as given, so a slot returns to zero only if every assign is
	// matched by an unassign of the same amount.
	this.assignmentFunction.addAt(slotIndex, -amount);
    }

    @Override
    public String getId() {
	return this.wrapped.getId();
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getTypeSupplies() {
	return this.wrapped.getTypeSupplies();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
	return this.wrapped.getResourceTypes();
    }

    @Override
    public float getUnassignedWorkInWorkSlot(final int slotIndex) {
	// Example: if the wrapped resource has 8 units free and 3 are assigned here, this gives 5. If
	// 8.5 are assigned, the result is negative and is returned as 0.
	float unassignedWork = this.wrapped.getUnassignedWorkInWorkSlot(slotIndex)
		- this.assignmentFunction.getAt(slotIndex);

	if (unassignedWork < RmConstants.MIN_VALUE) {
	    return 0.0f;
	}

	return unassignedWork;
    }

    @Override
    public float getAssignedWorkInWorkSlot(final int slotIndex) {
	return this.assignmentFunction.getAt(slotIndex);
    }

    @Override
    public boolean isUnlimitedAvailable() {
	return this.wrapped.isUnlimitedAvailable();
    }

    @Override
    public boolean hasUnassignedWorkInWorkSlot(final int slotIndex) {
	// Uses the same MIN_VALUE threshold as the clamp above, so a slot reported as 0 never counts
	// as having unassigned work.
	return this.getUnassignedWorkInWorkSlot(slotIndex) >= RmConstants.MIN_VALUE;
    }

    @Override
    public int getFirstRegularTimeStep() {
	return wrapped.getFirstRegularTimeStep();
    }

    @Override
    public int getFirstWorkSlotWithoutAssignment(final int slotIndex) {
	// Scans slot indices upward from slotIndex and stops before the fixed bound 10950. It returns
	// the first slot whose recorded assignment is below MIN_VALUE. If none is found, or slotIndex
	// is already at or past the bound, it throws a RuntimeException with no message.
	for (int i = slotIndex; i < 10950; i++) {
	    if ((this.assignmentFunction.getAt(i)) < RmConstants.MIN_VALUE) {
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
	return "MutableResource [id = " + this.getId() + "]";
    }

    /**
     * The constructor is package-private, so this null-checked factory is the public way to create
     * an instance. It starts with no work assigned in any slot.
     */
    public static MutableResource createInstance(IWorkResource resourceDefinition) {
	Preconditions.checkNotNull(resourceDefinition, "wrapped work resource definition must not be null");
	return new MutableResource(resourceDefinition, new StepFunctionTroveListImpl(0.0f));
    }
}
