/*
 * Builds immutable assignment candidates, each pairing a set of resources with an ascending run of
 * consecutive time indices, plus per-resource costs, per-resource availability summed over those
 * indices, each resource's types, and a cancellation flag from SearchCancellationTest. There are
 * three factories: createInstance covers one slot, createAddTime extends an existing candidate by
 * the next slot, and createUntilTime spans from the first slot where no resource has work
 * scheduled up to a target index. Each factory first gathers availabilities, then asks isToCancel,
 * then calls the constructor with a sort key derived from the sorted combination. The sync-start
 * queries look only at the latest time index.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.MutablePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable candidate of a resource combination assigned over a list of time indices.
 */
@Immutable
class ImmutableAssignmentCandidate implements AssignmentCandidate {

	private static final Log LOGGER = Log.with(ImmutableAssignmentCandidate.class);

	/**
	 * Ascending and consecutive in every factory, and never empty, because getLatestTime reads its
	 * last element.
	 */
	private final List<Integer> timeIndices;

	private final PrimitivesMap<AssignmentResource> costs;

	private final PositivePrimitivesMap<IResourceType> demands;

	/**
	 * Per resource, the unassigned work summed over every index in timeIndices.
	 */
	private final PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities;

	private final Map<AssignmentResource, Set<IResourceType>> resourceToContributing;

	private final Set<AssignmentResource> combination;

	/**
	 * Holds the isToCancel result computed when the candidate was built, so it never changes
	 * afterwards.
	 */
	private final boolean abortSearch;

	/**
	 * The same combination always yields the same key, whatever order the set iterates in, because
	 * the key is built from the sorted resources.
	 */
	private final String sortKey;

	private final boolean syncStart;

	/**
	 * Stores the given references directly. createAddTime passes the source candidate's costs,
	 * demands and type map straight through, so those objects are shared between the two
	 * candidates.
	 */
	ImmutableAssignmentCandidate(final List<Integer> timeIndices, final PrimitivesMap<AssignmentResource> costs,
			final PositivePrimitivesMap<IResourceType> demands,
			final PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities,
			final Map<AssignmentResource, Set<IResourceType>> resourceToContributing,
			final Set<AssignmentResource> combination, final boolean abortSearch, final String sortKey,
			final boolean syncStart) {
		this.timeIndices = timeIndices;
		this.costs = costs;
		this.demands = demands;
		this.aggregatedAvailabilities = aggregatedAvailabilities;
		this.resourceToContributing = resourceToContributing;
		this.combination = combination;
		this.abortSearch = abortSearch;
		this.sortKey = sortKey;
		this.syncStart = syncStart;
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
	public PrimitivesMap<AssignmentResource> getResourceCosts() {
		return costs;
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getDemands() {
		return demands;
	}

	@Override
	public Map<AssignmentResource, Set<IResourceType>> getResourceToContributingTypes() {
		return resourceToContributing;
	}

	@Override
	public int getLatestTime() {
		// Throws if timeIndices is empty. Because the list is ascending, the last element is also
		// the largest index.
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

	// start: syncstart logic

	@Override
	public boolean isSyncStart() {
		return syncStart;
	}

	@Override
	public boolean isEveryoneAvailableFree() {
		// Only resources available in the latest slot are checked. The method returns false on the
		// first one that also has work scheduled there, and returns true for an empty combination.
		for (final AssignmentResource res : getCombination()) {
			if (res.isAvailableInWorkSlot(getLatestTime()) && res.isWorkScheduled(getLatestTime())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isSomeoneAvailableFree() {
		for (final AssignmentResource res : getCombination()) {
			// The method returns true as soon as one resource is available in the latest slot and
			// has nothing scheduled there, and returns false for an empty combination.
			if (res.isAvailableInWorkSlot(getLatestTime()) && !res.isWorkScheduled(getLatestTime())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isNoOneAvailable() {
		for (final AssignmentResource res : getCombination()) {
			// Any resource available in the latest slot makes this false, and an empty combination
			// gives true.
			if (res.isAvailableInWorkSlot(getLatestTime())) {
				return false;
			}
		}
		return true;
	}

	// end: syncstart logic

	@Override
	public String getSortKey() {
		return sortKey;
	}

	@Override
	public String toString() {
		// The output leaves out sortKey and syncStart.
		return "AssignmentCandidateImpl [timeIndices=" + timeIndices + ", costs=" + costs + ", demands=" + demands
				+ ", aggregatedAvailabilities=" + aggregatedAvailabilities + ", resourceToContributing="
				+ resourceToContributing + ", combination=" + combination + ", abortSearch=" + abortSearch + "]";
	}

	static ImmutableAssignmentCandidate createInstance(final Set<AssignmentResource> combination, final int time,
			final PositivePrimitivesMap<IResourceType> demand, final boolean syncStart) throws InterruptedException {

		LogUtil.debug(LOGGER, "create instance for combination %s and time %s", combination, time);

		final List<Integer> times = Lists.newArrayList(time);

		final MutablePrimitivesMap<AssignmentResource> resourceCosts = RmCollectionUtils.newMutableMap(combination
				.size());
		final MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils
				.newMutablePositiveMap(combination.size());
		final Map<AssignmentResource, Set<IResourceType>> resourceToTypes = Maps.newHashMap();

		for (final AssignmentResource resource : combination) {
			resourceCosts.put(resource, resource.getCost());

			final float availability = resource.getUnassignedWorkInWorkSlot(time);
			// Non-positive availability is left out of the map, so a resource with 0 free work in
			// the slot has no availability entry, while one with 0.5 is stored as 0.5.
			if (availability > 0) {
				availabilities.put(resource, availability);
			}

			// Types are recorded for every resource, including those left out of the availability
			// map.
			resourceToTypes.put(resource, resource.getTypes());
		}

		final boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand, times,
				combination);

		final ImmutableAssignmentCandidate baseObj = new ImmutableAssignmentCandidate(times, resourceCosts, demand,
				availabilities, resourceToTypes, combination, toCancel, getSortKey(combination), syncStart);

		LogUtil.debug(LOGGER, "created instance: %s", baseObj);

		return baseObj;
	}

	/**
	 * Joins the resource sort keys in sorted order, ending each with "@"; for example, keys "a"
	 * and "b" give "a@b@", and an empty combination gives an empty key.
	 */
	private static String getSortKey(final Set<AssignmentResource> combination) {
		final List<AssignmentResource> sorted = RmSortableUtils.sort(combination);
		final StringBuilder sortKey = new StringBuilder("");
		for (final AssignmentResource resource : sorted) {
			sortKey.append(resource.getSortKey()).append("@");
		}

		return sortKey.toString();
	}

	/**
	 * Returns a new candidate with the same combination, resource costs, demands and type mappings as the given
	 * candidate. Adds a new time index and updates availabilities and cancellation policies based on this.
	 * 
	 * @throws InterruptedException
	 */
	static ImmutableAssignmentCandidate createAddTime(final AssignmentCandidate candidate) throws InterruptedException {
		LogUtil.debug(LOGGER, "create instance with additional time for candidate: %s", candidate);

		// For example, a candidate with times [4, 5] gets addTime 6 and the new list [4, 5, 6].
		final int addTime = candidate.getLatestTime() + 1;
		// The list and the availability map are built fresh, so the source candidate's collections
		// stay unchanged.
		final List<Integer> times = Lists.newArrayList(candidate.getTimeIndices());
		times.add(addTime);
		final Set<AssignmentResource> combination = candidate.getCombination();
		final MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils
				.newMutablePositiveMap(candidate.getAggregatedAvailabilities());

		for (final AssignmentResource resource : combination) {
			// Adds the new slot's unassigned work to the running total; for example, a previous
			// total of 1.0 plus 0.5 in the new slot gives 1.5.
			availabilities.add(resource, resource.getUnassignedWorkInWorkSlot(addTime));
		}

		// Cancellation is decided again using the longer time list and the new totals, while
		// costs, demands and types are reused from the source candidate.
		final boolean unfinishable = SearchCancellationTest.isToCancel(availabilities,
				candidate.getResourceToContributingTypes(), candidate.getDemands(), times, combination);

		final ImmutableAssignmentCandidate baseObj = new ImmutableAssignmentCandidate(times,
				candidate.getResourceCosts(), candidate.getDemands(), availabilities,
				candidate.getResourceToContributingTypes(), combination, unfinishable, getSortKey(combination),
				candidate.isSyncStart());

		LogUtil.debug(LOGGER, "created instance: %s", baseObj);

		return baseObj;
	}

	/**
	 * Creates a new candidate by using a combination of resources and all time indices from the first slot at
	 * or after {@code lowerTimeBound} in which no resource of the combination has work scheduled up to
	 * {@code timeIndex}. Absent if there is no such slot or only a single time index would result.
	 */
	public static Optional<AssignmentCandidate> createUntilTime(final Set<AssignmentResource> combination,
			final int lowerTimeBound, final int timeIndex, final PositivePrimitivesMap<IResourceType> demand,
			final boolean syncStart) throws InterruptedException {

		// For example, with lowerTimeBound 3 and timeIndex 6, if slot 3 has work scheduled but
		// slot 4 is free, times becomes [4, 5, 6].
		final Optional<List<Integer>> times = calculateTimeSteps(combination, lowerTimeBound, timeIndex);

		// Absent when no free slot exists, or when the first free slot is timeIndex itself, so
		// only spans of two or more slots are returned.
		if (!times.isPresent() || times.get().size() <= 1) {
			return Optional.absent();
		}

		// The availability window starts at the first free slot and ends at timeIndex, which is
		// exactly the span covered by times.
		final Map<AssignmentResource, float[]> timedAvailabilities = calculateAvailabilities(combination, times.get()
				.get(0).intValue(), timeIndex);
		final MutablePrimitivesMap<AssignmentResource> resourceCosts = RmCollectionUtils.newMutableMap(combination
				.size());
		final Map<AssignmentResource, Set<IResourceType>> resourceToTypes = Maps.newHashMap();
		final MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils
				.newMutablePositiveMap(combination.size());

		for (final AssignmentResource resource : combination) {
			resourceCosts.put(resource, resource.getCost());
			// Totals the resource's availability across the span; for example, [0.5, 0, 1.0] sums
			// to 1.5, and only a positive total is stored.
			final float availability = RmUtils.sum(timedAvailabilities.get(resource));
			if (availability > 0) {
				availabilities.put(resource, availability);
			}

			resourceToTypes.put(resource, resource.getTypes());
		}

		final boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand,
				times.get(), combination);

		final AssignmentCandidate candidate = new ImmutableAssignmentCandidate(times.get(), resourceCosts, demand,
				availabilities, resourceToTypes, combination, toCancel, getSortKey(combination), syncStart);

		LogUtil.debug(LOGGER, "created instance: %s", candidate);

		return Optional.of(candidate);
	}

	/**
	 * Calculate all possible availabilities for the resources in the given combination within the give time interval
	 * ranging from {@code lowerBound} to {@code upperBound} (inclusive).
	 */
	private static Map<AssignmentResource, float[]> calculateAvailabilities(final Set<AssignmentResource> combination,
			final int lowerBound, final int upperBound) {
		final Map<AssignmentResource, float[]> availabilities = Maps.newHashMap();
		for (final AssignmentResource resource : combination) {
			// Element i holds slot i + lowerBound; for example, bounds 4..6 give three entries for
			// slots 4, 5 and 6.
			final float[] resourceAvailabilities = new float[upperBound - lowerBound + 1];

			for (int i = 0; i < resourceAvailabilities.length; i++) {
				resourceAvailabilities[i] = resource.getUnassignedWorkInWorkSlot(i + lowerBound);
			}

			availabilities.put(resource, resourceAvailabilities);
		}

		return availabilities;
	}

	/**
	 * Return an ordered list of time indices for the given combination that range from the lowest common free slot to
	 * {@code timeIndex}
	 * 
	 * @param combination
	 * @param lowerTimeBound bound of the slots to consider
	 * @param timeIndex upper bound of the calculated time indices
	 */
	private static Optional<List<Integer>> calculateTimeSteps(final Set<AssignmentResource> combination,
			final int lowerTimeBound, final int timeIndex) {

		final Optional<Integer> firstFree = findFirstFree(combination, lowerTimeBound, timeIndex);
		if (!firstFree.isPresent()) {
			return Optional.absent();
		}

		final List<Integer> truncatedAvailabilities = Lists.newArrayList();

		// Fills in every integer from the first free slot through timeIndex inclusive, with no
		// gaps.
		for (int i = firstFree.get(); i <= timeIndex; i++) {
			truncatedAvailabilities.add(Integer.valueOf(i));
		}

		return Optional.of(truncatedAvailabilities);
	}

	/**
	 * Find the lowest free slot for a combination of resources from {@code lowerTimeBound} up to {@code upperBound}
	 * 
	 * @param combination the combination to search for the lowest free slot
	 * @param lowerTimeBound the lower bound that is to be searched
	 * @param upperBound the upper bound that is to be searched
	 */
	private static Optional<Integer> findFirstFree(final Set<AssignmentResource> combination,
			final int lowerTimeBound, final int upperBound) {

		// Scans upward and returns the first slot where no resource of the combination has work
		// scheduled, without looking at availability. An empty combination returns lowerTimeBound,
		// and a lower bound above upperBound returns absent.
		for (int i = lowerTimeBound; i <= upperBound; i++) {
			boolean isWorkScheduled = false;
			for (final AssignmentResource resource : combination) {
				if (resource.isWorkScheduled(i)) {
					isWorkScheduled = true;
					break;
				}
			}

			if (!isWorkScheduled) {
				return Optional.of(Integer.valueOf(i));
			}

		}

		return Optional.<Integer> absent();
	}

}
