/*
 * Wraps an IMutableResourceGroup as a pool, passing most work-slot queries straight to the group.
 * The constructor computes two cached results once from the given resources. The first is the
 * earliest slot from which every resource has reached its first regular time step. The second is
 * the set of resources with limited availability and the resource types that only those resources
 * supply. isFinishableWithoutTimeLimit uses these sets to cut the problem down before
 * FinishableTest runs its linear program.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract implementation of IMutableResourcePool which provides common functionality for mutable resource pools.
 */
abstract class AbstractMutableResourcePool implements IMutableResourcePool {
    /**
     * Protected so that subclasses can reach the wrapped group directly; the delegating methods
     * below all route through it.
     */
    protected final IMutableResourceGroup resourceGroup;
    private final IWorkSlot firstMonotoneWorkSlot;
    private final Set<IResourceType> limitedAvailabilityTypes;
    private final Set<IMutableResource> limitedAvailabilityResources;

    /**
     * Creates a new instance.
     * 
     * @param resourceGroup
     *            the resource group wrapped by this resource pool
     * @param mutableResources
     *            the mutable resources within the group
     */
    public AbstractMutableResourcePool(IMutableResourceGroup resourceGroup, Set<IMutableResource> mutableResources) {
        this.resourceGroup = resourceGroup;
        // Computed once here, so later work assignments never change what
        // getFirstConstantWorkSlotWithDefaultPresence returns.
        this.firstMonotoneWorkSlot = calculateFirstMonotoneSlot(mutableResources, resourceGroup);

        // The order matters: the limited resources must be known before the unlimited ones can be
        // derived as the remainder.
        this.limitedAvailabilityResources = calculateLimitedResources(mutableResources);
        Set<IResourceType> allTypesInGroup = RmSchedulingUtils.getMergedResourceTypes(mutableResources);
        Set<IMutableResource> unlimitedResource = Sets.difference(mutableResources, limitedAvailabilityResources);
        Set<IResourceType> unlimitedResourceTypes = RmSchedulingUtils.getMergedResourceTypes(unlimitedResource);
        // A type stays limited only if no unlimited resource supplies it. For example, A is
        // limited with types X and Y and B is unlimited with type Y: all types are {X, Y},
        // unlimited types are {Y}, so limited types are {X}.
        this.limitedAvailabilityTypes = Sets.difference(allTypesInGroup, unlimitedResourceTypes);
    }

    /**
     * Returns a new set holding each resource whose isUnlimitedAvailable is false; an empty input
     * gives an empty set.
     */
    private static Set<IMutableResource> calculateLimitedResources(Set<IMutableResource> mutableResources) {
        Set<IMutableResource> limitedAvailable = Sets.newHashSet();
        for (IMutableResource resource : mutableResources) {
            if (!resource.isUnlimitedAvailable()) {
                limitedAvailable.add(resource);
            }
        }
        return limitedAvailable;
    }

    /**
     * Takes the maximum of every resource's first regular time step, then asks the group for the
     * next slot with full presence from there. The maximum starts at 0, so an empty set or only
     * negative steps search from step 0. For steps 3 and 7 the search starts at 7.
     */
    private static IWorkSlot calculateFirstMonotoneSlot(Set<IMutableResource> mutableResources,
            IMutableResourceGroup resourceGroup) {
        int latestStep = 0;
        for (IMutableResource resource : mutableResources) {
            int firstRegularTimeStep = resource.getFirstRegularTimeStep();
            latestStep = Math.max(latestStep, firstRegularTimeStep);
        }
        return resourceGroup.getNextWorkSlotWithFullPresence(latestStep);
    }

    @Override
    public boolean isFinishableWithoutTimeLimit(Map<IResourceType, Double> requiredWork,
            Map<IMutableResource, Double> availableWork) {
        // Work of any type that an unlimited resource can do is dropped, since it can always be
        // finished. Only the limited types and limited resources go into the linear program as
        // filtered key views.
        Map<IResourceType, Double> limitedRequiredWork = Maps.filterKeys(requiredWork,
                Predicates.in(limitedAvailabilityTypes));
        Map<IMutableResource, Double> limitedResourceAvailabilities = Maps.filterKeys(availableWork,
                Predicates.in(limitedAvailabilityResources));
        return FinishableTest.isFinishable(limitedRequiredWork, limitedResourceAvailabilities);
    }

    @Override
    public String getId() {
        return resourceGroup.getId();
    }

    @Override
    public int getNextWorkSlotStart(int timeStep) {
        return resourceGroup.getNextWorkSlotStart(timeStep);
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        return resourceGroup.getNextValidWorkSlotForReleaseTime(releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        return resourceGroup.getNextWorkSlot(workSlot);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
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
        return firstMonotoneWorkSlot;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        return resourceGroup.getNextWorkSlotWithFullPresence(timeStep);
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        return resourceGroup.getWorkSlotWithIndex(slotIndex);
    }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return resourceGroup.getWorkSlotContainingTimeStep(timeStep);
    }
}
