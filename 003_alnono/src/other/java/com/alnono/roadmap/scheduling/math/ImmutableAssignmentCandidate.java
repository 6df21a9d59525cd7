/*
 * Builds immutable search candidates that pair a resource set with a run of consecutive time
 * indices, the resources' costs, the demand per type and each resource's unassigned work summed
 * over those indices. Three factories cover a single slot, extending an existing candidate by the
 * next slot, and a span ending at a given index that starts at the first slot where no resource in
 * the set has scheduled work. Each factory runs SearchCancellationTest to set the abort flag and
 * derives a sort key from the sorted resources, so equal sets get equal keys.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class ImmutableAssignmentCandidate implements AssignmentCandidate {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImmutableAssignmentCandidate.class);

    /**
     * Ascending consecutive indices; getLatestTime reads the last entry, so the list must not be
     * empty, which each factory here ensures.
     */
    private final List<Integer> timeIndices;
    private final com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap<AssignmentResource> costs;
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demands;
    /**
     * createInstance and createUntilTime put only resources whose availability is above zero here,
     * so a resource with no free work is missing rather than mapped to zero.
     */
    private final PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities;
    private final Map<AssignmentResource, Set<IResourceType>> resourceToContributing;
    private final Set<AssignmentResource> combination;
    private final boolean abortSearch;
    private final String sortKey;

    private ImmutableAssignmentCandidate(List<Integer> timeIndices,
                                         ImmutableNonEmptyPositivePrimitivesMap<AssignmentResource> costs,
                                         ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demands,
                                         PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities,
                                         Map<AssignmentResource, Set<IResourceType>> resourceToContributing,
                                         Set<AssignmentResource> combination,
                                         boolean abortSearch,
                                         String sortKey) {
        this.timeIndices = timeIndices;
        this.costs = costs;
        this.demands = demands;
        this.aggregatedAvailabilities = aggregatedAvailabilities;
        this.resourceToContributing = resourceToContributing;
        this.combination = combination;
        this.abortSearch = abortSearch;
        this.sortKey = sortKey;
    }

    @Override
    public List<Integer> getTimeIndices() {
        return timeIndices;
    }

    @Override
    public PositivePrimitivesMap<AssignmentResource> getAggregatedAvailabilities() {
        return aggregatedAvailabilities;
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<AssignmentResource> getResourceCosts() {
        return costs;
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getDemands() {
        return demands;
    }

    @Override
    public Map<AssignmentResource, Set<IResourceType>> getResourceToContributingTypes() {
        return resourceToContributing;
    }

    @Override
    public int getLatestTime() {
        // The last entry is the largest index because every factory builds the list in ascending
        // order.
        return timeIndices.get(timeIndices.size() - 1);
    }

    @Override
    public Set<AssignmentResource> getCombination() {
        return combination;
    }

    @Override
    public boolean isAbortSearch() {
        return abortSearch;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public String toString() {
        return "AssignmentCandidateImpl [" +
                "timeIndices=" + timeIndices +
                ", costs=" + costs +
                ", demands=" + demands +
                ", aggregatedAvailabilities=" + aggregatedAvailabilities +
                ", resourceToContributing=" + resourceToContributing +
                ", combination=" + combination +
                ", abortSearch=" + abortSearch +
                "]";
    }

    /**
     * Builds a one-slot candidate at time: every resource contributes its cost and types, but only
     * a positive availability at that slot is recorded.
     */
    static ImmutableAssignmentCandidate createInstance(Set<AssignmentResource> combination, int time,
                                                       ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demand) {
        LOGGER.debug("create instance for combination {} and time {}", combination, time);
        // Resolves to the varargs overload, so this is a one-element list holding time, not a list
        // with that capacity.
        List<Integer> times = Lists.newArrayList(time);
        MutablePositivePrimitivesMap<AssignmentResource> resourceCosts = RmCollectionUtils.newMap(combination.size());
        MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMap(combination.size());
        Map<AssignmentResource, Set<IResourceType>> resourceToTypes = Maps.newHashMap();
        for (AssignmentResource resource : combination) {
            resourceCosts.put(resource, resource.getCost());
            double availability = resource.getUnassignedWorkInWorkSlot(time);
            if (availability>0.) {
                availabilities.put(resource, availability);
            }
            resourceToTypes.put(resource, resource.getTypes());
        }
        // The cancellation test sees only the positive availabilities, since zero entries were
        // skipped above.
        boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand, times, combination);
        // The Guava Optional from tryCreate is unwrapped with get(), which throws
        // IllegalStateException when it is absent.
        ImmutableAssignmentCandidate instance = new ImmutableAssignmentCandidate(times, ImmutableNonEmptyPositiveTroveMap.tryCreate(resourceCosts).get(),
                demand, availabilities, resourceToTypes, combination, toCancel, getSortKey(combination));
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }

    /**
     * Sorting makes the key independent of HashSet iteration order, e.g. resources with sort keys
     * a and b give "a@b@" in either order; an empty set gives an empty key.
     */
    private static String getSortKey(Set<AssignmentResource> combination) {
        List<AssignmentResource> sorted = RmSortableUtils.sort(combination);
        StringBuilder sortKey = new StringBuilder("");
        for (AssignmentResource resource : sorted) {
            sortKey.append(resource.getSortKey()).append("@");
        }
        return sortKey.toString();
    }

    /**
     * Extends a candidate by the slot after its latest one, reusing its costs, demand, type map
     * and combination, and adds each resource's availability at the new slot to the aggregated
     * map. For example, times [4, 5] with an aggregate of 3.0 for a resource that has 2.0 free at
     * 6 become [4, 5, 6] and 5.0. No bound on the new slot is checked here.
     */
    static ImmutableAssignmentCandidate createAddTime(AssignmentCandidate candidate) {
        LOGGER.debug("create instance with additional time for candidate: {}", candidate);
        int addTime = candidate.getLatestTime() + 1;
        List<Integer> times = Lists.newArrayList(candidate.getTimeIndices());
        times.add(addTime);
        Set<AssignmentResource> combination = candidate.getCombination();
        MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMap(candidate.getAggregatedAvailabilities());
        for (AssignmentResource resource : combination) {
            availabilities.add(resource, (resource.getUnassignedWorkInWorkSlot(addTime)));
        }
        // The test is rerun on the enlarged span, so a candidate that was not cancelled before can
        // become cancelled once the new slot is counted.
        boolean unfinishable = SearchCancellationTest.isToCancel(availabilities, candidate.getResourceToContributingTypes(), candidate.getDemands(), times, combination);
        ImmutableAssignmentCandidate instance = new ImmutableAssignmentCandidate(times, candidate.getResourceCosts(), candidate.getDemands(), availabilities,
                candidate.getResourceToContributingTypes(), combination, unfinishable, getSortKey(combination));
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }

    /**
     * Builds a candidate spanning from the first slot at or after lowerTimeBound where no resource
     * in the set has scheduled work, up to timeIndex inclusive, summing each resource's
     * availability over the span. It returns absent when no such slot exists or the span holds a
     * single slot. For example, with lowerTimeBound 2 and timeIndex 5, work scheduled at 2 and
     * none at 3 gives times [3, 4, 5]; if the first free slot is 5, the span has one entry and the
     * result is absent.
     */
    public static Optional<AssignmentCandidate> createUntilTime(Set<AssignmentResource> combination, int lowerTimeBound, int timeIndex,
                                                                ImmutableNonEmptyPositivePrimitivesMap<IResourceType> demand) {
        Optional<List<Integer>> times = calculateTimeSteps(combination, lowerTimeBound, timeIndex);
        if (times.isPresent() && times.get().size()>1) {

            // Reads the same range as the time steps, so each resource's sum covers exactly those
            // slots; slots after the first free one count whether or not work is scheduled in
            // them.
            Map<AssignmentResource, double[]> timedAvailabilities = calculateAvailabilities(combination, times.get().get(0), timeIndex);
            MutablePositivePrimitivesMap<AssignmentResource> resourceCosts = RmCollectionUtils.newMap(combination.size());
            Map<AssignmentResource, Set<IResourceType>> resourceToTypes = Maps.newHashMap();
            MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMap(combination.size());
            for (AssignmentResource resource : combination) {
                resourceCosts.put(resource, resource.getCost());
                double availability = RmUtils.sum(timedAvailabilities.get(resource));
                if (availability>0.) {
                    availabilities.put(resource, availability);
                }
                resourceToTypes.put(resource, resource.getTypes());
            }
            boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand, times.get(), combination);
            AssignmentCandidate instance = new ImmutableAssignmentCandidate(times.get(), ImmutableNonEmptyPositiveTroveMap.tryCreate(resourceCosts).get(),
                    demand, availabilities, resourceToTypes, combination, toCancel, getSortKey(combination));
            LOGGER.debug("created instance: {}", instance);
            return Optional.of(instance);
        }
        return Optional.absent();

    }

    /**
     * Returns one array per resource of length upperBound - lowerBound + 1, where entry i holds
     * the unassigned work at slot lowerBound + i; bounds 3 and 5 give entries for slots 3, 4 and
     * 5.
     */
    private static Map<AssignmentResource, double[]> calculateAvailabilities(Set<AssignmentResource> combination, int lowerBound, int upperBound) {
        Map<AssignmentResource, double[]> availabilities = Maps.newHashMap();
        for (AssignmentResource resource : combination) {
            double[] resourceAvailabilities = new double[(upperBound - lowerBound) + 1];
            for (int i = 0; i < resourceAvailabilities.length; i++) {
                resourceAvailabilities[i] = resource.getUnassignedWorkInWorkSlot(i + lowerBound);
            }
            availabilities.put(resource, resourceAvailabilities);
        }
        return availabilities;
    }

    /**
     * Lists every index from the first free slot through timeIndex; absent when no slot in range
     * is free.
     */
    private static Optional<List<Integer>> calculateTimeSteps(Set<AssignmentResource> combination, int lowerTimeBound, int timeIndex) {
        Optional<Integer> firstFree = findFirstFree(combination, lowerTimeBound, timeIndex);
        if (!firstFree.isPresent()) {
            return Optional.absent();
        }

        List<Integer> truncatedAvailabilities = Lists.newArrayList();
        for (int i = firstFree.get(); i <= timeIndex; i++) {
            truncatedAvailabilities.add(i);
        }

        return Optional.of(truncatedAvailabilities);
    }

    /**
     * Scans upward and returns the first index where isWorkScheduled is false for every resource;
     * an empty combination makes lowerTimeBound itself free, and lowerTimeBound above upperBound
     * gives absent.
     */
    private static Optional<Integer> findFirstFree(Set<AssignmentResource> combination, int lowerTimeBound, int upperBound) {
        for (int i = lowerTimeBound; i <= upperBound; i++) {
            boolean isWorkScheduled = false;
            for (AssignmentResource resource : combination) {
                if (resource.isWorkScheduled(i)) {
                    isWorkScheduled = true;
                    break;
                }
            }
            if (!isWorkScheduled) {
                return Optional.of(i);
            }
        }
        return Optional.absent();
    }
}
