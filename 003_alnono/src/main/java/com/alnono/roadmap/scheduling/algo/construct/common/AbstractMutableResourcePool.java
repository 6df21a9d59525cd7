/*
 * Binds a set of mutable resources to the resource group they belong to and answers scheduling
 * queries about them. Slot and time queries are passed straight to the group. The constructor
 * works out three values once: the first slot where the group has full presence after every
 * resource reaches its regular time, the resources with limited availability, and the types that
 * only those resources offer. Per-slot queries loop over the resources and read their assigned or
 * unassigned work. The finishability check keeps only the limited parts of demand and supply and
 * hands them to FinishableTest.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmConstants;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * A basic implementation of {@link IMutableResourcePool}, which allows to
 * override parts of it as needed.
 * 
 * 
 */
abstract class AbstractMutableResourcePool implements IMutableResourcePool {

    /**
     * Protected so subclasses can call group operations that this class does not wrap.
     */
    protected final IMutableResourceGroup resourceGroup;
    private final IWorkSlot firstMonotoneWorkSlot;
    /**
     * Types offered only by limited resources. Example: A is limited with types {x, y} and B is
     * unlimited with {y}; all types are {x, y}, unlimited types are {y}, so this is {x}.
     */
    private final Set<IResourceType> limitedAvailabilityTypes;
    private final Set<IMutableResource> limitedAvailabilityResources;
    private final Set<IMutableResource> mutableResources;
    private final String sortKey;

    /**
     * Constructor with the resources to schedule on.
     * 
     * @param resourceGroup
     *            the resource group the resources belong to
     * @param mutableResources
     *            the resources to schedule on.
     */
    AbstractMutableResourcePool(IMutableResourceGroup resourceGroup, Set<IMutableResource> mutableResources,
	    String sortKey) {
	this.resourceGroup = resourceGroup;
	// Depends only on the constructor arguments, so it can be computed before the other fields are
	// set.
	this.firstMonotoneWorkSlot = calculateFirstMonotoneSlot(mutableResources, resourceGroup);
	this.limitedAvailabilityResources = calculateLimitedResources(mutableResources);

	final Set<IResourceType> allTypesInGroup = RmSchedulingUtils
		.getMergedResourceTypes(mutableResources);

	// A Guava view of the pool's resources minus the limited ones, used only to collect the types
	// that some unlimited resource offers.
	final Set<IMutableResource> unlimitedResource = Sets.difference(mutableResources,
		limitedAvailabilityResources);
	final Set<IResourceType> unlimitedResourceTypes = RmSchedulingUtils.getMergedResourceTypes(unlimitedResource);
	// Sets.difference returns a view, so this set is evaluated against the two computed type sets
	// each time it is read.
	this.limitedAvailabilityTypes = Sets.difference(allTypesInGroup, unlimitedResourceTypes);
	this.sortKey = sortKey;
	this.mutableResources = mutableResources;
    }

    /**
     * Returns a new HashSet of the resources whose isUnlimitedAvailable is false; an empty input
     * gives an empty set.
     */
    private static Set<IMutableResource> calculateLimitedResources(final Set<IMutableResource> mutableResources) {
	Set<IMutableResource> limitedAvailable = Sets.newHashSet();
	for (IMutableResource resource : mutableResources) {
	    if (!resource.isUnlimitedAvailable()) {
		limitedAvailable.add(resource);
	    }
	}
	return limitedAvailable;
    }

    /**
     * Takes the largest first regular time step over all members and asks the group for the next
     * slot with full presence from there. The maximum starts at 0, so an empty set or only
     * negative steps search from 0. Example: steps 3 and 7 search from 7.
     */
    private static IWorkSlot calculateFirstMonotoneSlot(final Set<IMutableResource> members,
	    IMutableResourceGroup resourceGroup) {
	int latestStep = 0;
	for (IMutableResource resource : members) {
	    int firstRegularTimeStep = resource.getFirstRegularTimeStep();
	    latestStep = Math.max(latestStep, firstRegularTimeStep);
	}

	return resourceGroup.getNextWorkSlotWithFullPresence(latestStep);
    }

    /**
     * Demand for types that some unlimited resource offers is dropped, and so is supply from
     * unlimited resources, because unlimited resources can cover any amount. Only the remaining
     * limited part goes to the linear feasibility test.
     */
    @Override
    public boolean isFinishableWithoutTimeLimit(PositivePrimitivesMap<IResourceType> requiredWork,
	    PositivePrimitivesMap<IMutableResource> availableWork) {
	PositivePrimitivesMap<IResourceType> limitedRequiredWork = RmCollectionUtils.filterKeys(requiredWork,
		Predicates.in(limitedAvailabilityTypes));

	PositivePrimitivesMap<IMutableResource> limitedResourceAvailabilities = RmCollectionUtils.filterKeys(
		availableWork, Predicates.in(limitedAvailabilityResources));

	return FinishableTest.isFinishable(limitedRequiredWork, limitedResourceAvailabilities);
    }

    @Override
    public String getId() {
	return resourceGroup.getId();
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
	return this.resourceGroup.getNextValidWorkSlotForReleaseTime(releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
	return this.resourceGroup.getNextWorkSlot(workSlot);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(final int startTime, final int endTime) {
	return resourceGroup.getWorkSlotsBetween(startTime, endTime);
    }

    @Override
    public boolean isWorkSlotStrict() {
	return resourceGroup.isWorkSlotStrict();
    }

    @Override
    public IMutableResourceGroup getMutableResourceGroup() {
	return resourceGroup;
    }

    @Override
    public IWorkSlot getFirstConstantWorkSlotWithDefaultPresence() {
	return this.firstMonotoneWorkSlot;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
	return this.resourceGroup.getNextWorkSlotWithFullPresence(timeStep);
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
	return this.resourceGroup.getWorkSlotWithIndex(slotIndex);
    }

    @Override
    public int getStartTimeStep(int slotIndex) {
	return this.resourceGroup.getStartTimeStep(slotIndex);
    }

    @Override
    public int getEndTimeStep(int slotIndex) {
	return this.resourceGroup.getEndTimeStep(slotIndex);
    }

    @Override
    public int getDefaultSlotLength() {
	return this.resourceGroup.getDefaultSlotLength();
    }

    @Override
    public Set<IMutableResource> getMutableResources() {
	return mutableResources;
    }

    /**
     * Recomputed from the resources on every call; nothing is cached.
     */
    @Override
    public Set<IResourceType> getResourceTypes() {
	return RmSchedulingUtils.getMergedResourceTypes(this.mutableResources);
    }

    /**
     * A pool whose slots are not strict treats every slot as free. Otherwise one resource with
     * assigned work above RmConstants.MIN_VALUE makes the slot occupied. An empty pool is free.
     */
    @Override
    public boolean isFreeWorkSlot(final int slotIndex) {
	if (!this.isWorkSlotStrict()) {
	    return true;
	}

	for (final IMutableResource resource : this.mutableResources) {
	    final float assignedWork = resource.getAssignedWorkInWorkSlot(slotIndex);
	    if (assignedWork > RmConstants.MIN_VALUE) {
		return false;
	    }
	}

	return true;
    }

    /**
     * The map is sized to the pool and gets one entry per resource, holding that resource's
     * unassigned work in the slot.
     */
    @Override
    public MutablePositivePrimitivesMap<IMutableResource> getSchedulableWorkInTimeSlot(final int slotIndex) {
	final MutablePositivePrimitivesMap<IMutableResource> freeWork = RmCollectionUtils
		.newMutablePositiveMap(this.mutableResources.size());

	for (IMutableResource resource : this.mutableResources) {
	    freeWork.put(resource, resource.getUnassignedWorkInWorkSlot(slotIndex));
	}

	return freeWork;
    }

    /**
     * Returns a new set, so callers may change it without affecting the pool.
     */
    @Override
    public Set<IMutableResource> getResourcesWithUnassignedWork(final int slotIndex) {
	final Set<IMutableResource> resources = Sets.newHashSet();
	for (IMutableResource resource : this.mutableResources) {
	    if (resource.hasUnassignedWorkInWorkSlot(slotIndex)) {
		resources.add(resource);
	    }
	}
	return resources;
    }

    /**
     * The search starts at the later of the requested slot and the first constant slot. It then
     * walks forward through the group's slots until no resource has work assigned. Example: if the
     * requested slot starts at 2 and the first constant slot starts at 5, the search begins at the
     * slot starting at 5. The loop has no bound of its own and ends only when getNextWorkSlot
     * reaches such a slot.
     */
    @Override
    public IWorkSlot getEarliestConstantSlotWithoutAssignment(final int earliestSlotIndex) {
	final IWorkSlot firstConstantWorkSlot = this.getFirstConstantWorkSlotWithDefaultPresence();
	IWorkSlot earliestSlot = this.getWorkSlotWithIndex(earliestSlotIndex);
	if (earliestSlot.getStart() < firstConstantWorkSlot.getStart()) {
	    earliestSlot = firstConstantWorkSlot;
	}

	while (!noAssignments(this.mutableResources, earliestSlot)) {
	    earliestSlot = this.resourceGroup.getNextWorkSlot(earliestSlot);
	}

	return earliestSlot;
    }

    /**
     * Uses the same MIN_VALUE threshold as isFreeWorkSlot but ignores whether slots are strict.
     */
    private boolean noAssignments(final Set<IMutableResource> mutableResources, final IWorkSlot workSlot) {
	for (IMutableResource resource : mutableResources) {
	    float assignedWorkInWorkSlot = resource.getAssignedWorkInWorkSlot(workSlot.getIndex());
	    if (assignedWorkInWorkSlot > RmConstants.MIN_VALUE) {
		return false;
	    }
	}

	return true;
    }

    @Override
    public String getSortKey() {
	return sortKey;
    }

    @Override
    public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
	return this.resourceGroup.tryGetWorkSlotWithId(slotId);
    }

}
