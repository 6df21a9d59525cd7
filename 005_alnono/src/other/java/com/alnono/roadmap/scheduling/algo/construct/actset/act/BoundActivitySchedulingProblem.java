/*
 * Builds a bounded assignment problem for one activity within one resource group, for a math
 * solver. tryCreate gathers the resources that share a type with the activity, wrapping each with
 * its computed cost. It also turns the activity's positive type amounts into demands keyed by
 * SortableId and maps the time window onto a range of work-slot indices. An absent result tells
 * the caller no problem can be built: the resource cap is not positive, no work slot lies in the
 * window, or some demanded type has no resource.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.SortableId;
import com.alnono.util.SortableIdImpl;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoundActivitySchedulingProblem implements BoundAssignmentProblem {

    /**
     * Resources keyed by their SortableId; the bidirectional map also lets a resource be traced
     * back to its id.
     */
    private final BiMap<SortableId, AssignmentResource> resources;
    private final int maxResources;
    /**
     * Closed range of work-slot indices, not raw time steps.
     */
    private final IIntegerInterval interval;
    private final IImmutableNonEmptyPosDoubleMap<SortableId> demand;

    public BoundActivitySchedulingProblem(BiMap<SortableId, AssignmentResource> resources,
            int maxResources,
            IIntegerInterval interval,
            IImmutableNonEmptyPosDoubleMap<SortableId> demand) {
        this.resources = resources;
        this.maxResources = maxResources;
        this.interval = interval;
        this.demand = demand;
    }

    @Override
    public Set<AssignmentResource> getSkilledResources() {
        return resources.values();
    }

    @Override
    public int getMaxResources() {
        return this.maxResources;
    }

    @Override
    public IIntegerInterval getTimeInterval() {
        return this.interval;
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<SortableId> getDemand() {
        return this.demand;
    }

    @Override
    public AssignmentResource getSkilledResource(SortableId resourceId) {
        return resources.get(resourceId);
    }

    /**
     * Checks run cheapest first: the resource cap, then resource and demand construction, then the
     * interval, then type coverage. The first failure returns absent.
     */
    public static Optional<BoundAssignmentProblem> tryCreate(
            IGroupActivitySchedulingProblem problem, int timeLimit) {
        int maxResources = problem.getMaxResources();
        if (maxResources <= 0) {
            return Optional.absent();
        }

        BiMap<SortableId, AssignmentResource> resources =
                createProblemResources(problem);
        IImmutableNonEmptyPosDoubleMap<SortableId> demands =
                createDemands(problem.getActivity().getPositiveTypeAmounts());
        Optional<IIntegerInterval> interval =
                tryCeateInterval(problem, timeLimit);
        if (!interval.isPresent()) {
            return Optional.absent();
        }

        // Rejects the problem when some demanded resource type is not offered by any selected
        // resource, since that demand could never be met.
        if (!isSolvable(demands, resources.values(), interval)) {
            return Optional.absent();
        }

        BoundAssignmentProblem instance =
                new BoundActivitySchedulingProblem(resources,
                        maxResources,
                        interval.get(),
                        demands);
        return Optional.of(instance);
    }

    /**
     * Only type coverage is tested: the union of all resource types must contain every demand key.
     * Amounts are not compared, so a problem that passes may still lack enough capacity.
     */
    private static boolean isSolvable(
            IImmutableNonEmptyPosDoubleMap<SortableId> demands,
            Set<AssignmentResource> resources,
            Optional<IIntegerInterval> interval) {
        Set<SortableId> availableTypes = Sets.newHashSet();
        for (AssignmentResource resource : resources) {
            availableTypes.addAll(resource.getTypes());
        }
        return availableTypes.containsAll(demands.keySet());
    }

    /**
     * Re-keys the activity's type amounts by SortableId. The get() throws IllegalStateException if
     * tryCreate returns absent for the re-keyed map.
     */
    private static IImmutableNonEmptyPosDoubleMap<SortableId> createDemands(
            IImmutableNonEmptyPosDoubleMap<IResourceType> positiveTypeAmounts) {
        Map<SortableId, Double> hashMap = Maps.newHashMap();
        for (Map.Entry<IResourceType, Double> entry : positiveTypeAmounts.entrySet()) {
            hashMap.put(SortableIdImpl.create(entry.getKey()), entry.getValue());
        }
        return ImmutableNonEmptyPosDoublesHashMap.tryCreate(hashMap).get();
    }

    private static Optional<IIntegerInterval> tryCeateInterval(
            IGroupActivitySchedulingProblem problem,
            int timeLimit) {
        // At or above this limit the end of the interval is fixed at index 10000. The start is the
        // first valid work slot at or after the lower time bound, and the upper bound is not
        // consulted.
        if (timeLimit >= 10000) {
            int slotIndex =
                    problem.getResourceGroup()
                            .getNextValidWorkSlotForReleaseTime(problem.getLowerTimeBound())
                            .getIndex();
            return Optional.<IIntegerInterval> of(new IntegerInterval(slotIndex,
                    10000));
        }

        int startTime = problem.getLowerTimeBound();
        // The window ends at the earlier of the problem's upper bound and the time limit. Example:
        // lower bound 4, upper bound 20 and limit 12 give the window 4 to 12.
        int endTime = Math.min(problem.getUpperTimeBound(), timeLimit);

        List<IWorkSlot> workSlotsBetween =
                problem.getResourceGroup()
                        .getWorkSlotsBetween(startTime, endTime);

        // No work slot in the window means no time to schedule in, so no problem is built.
        if (workSlotsBetween.isEmpty()) {
            return Optional.absent();
        }

        // The interval spans from the first to the last returned slot's index; this assumes
        // getWorkSlotsBetween lists slots in ascending order.
        int startIndex = workSlotsBetween.get(0).getIndex();
        int endIndex =
                workSlotsBetween.get(workSlotsBetween.size() - 1).getIndex();

        IIntegerInterval interval = new IntegerInterval(startIndex, endIndex);
        return Optional.of(interval);
    }

    private static BiMap<SortableId, AssignmentResource> createProblemResources(
            IGroupActivitySchedulingProblem problem) {
        // Costs are worked out for all of the problem's mutable resources, including those later
        // filtered out by type.
        BiMap<SortableId, AssignmentResource> result = HashBiMap.create();

        Set<IMutableResource> resources = problem.getMutableResources();

        IWorkSlotsDefintion workSlotsDefinition = problem.getResourceGroup();
        IMutableResourceCostCalculator resourceWeightCalculator =
                new MutableResourceCostCalculator();
        Map<IMutableResource, Double> resourceWeightFactors =
                resourceWeightCalculator.getResourceCosts(problem.getProjectStatistics(),
                        resources);
        for (IMutableResource resource : resources) {
            // Keeps only resources that share at least one type with the activity; the rest could
            // contribute nothing to its demand.
            if (!Collections.disjoint(resource.getResourceTypes(),
                    problem.getActivity().getResourceTypes())) {
                double weight = resourceWeightFactors.get(resource);

                // The computed cost serves both as the weight and as the cost of the wrapped
                // resource.
                AssignmentResource mathResource =
                        AssignmentResourceWrapper.createInstance(weight,
                                workSlotsDefinition,
                                resource,
                                weight);
                result.put(SortableIdImpl.create(mathResource), mathResource);
            }
        }
        return result;

    }

}
