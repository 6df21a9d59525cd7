/*
 * Builds immutable search candidates: a set of resources paired with an ascending run of time
 * indices, plus the resources' costs and type ids, the demand to meet, and each resource's
 * unassigned work summed over those indices. Three factories exist. createInstance covers a single
 * time index, and createAddTime extends an existing candidate by the next index. createUntilTime
 * spans from the first index at which the whole combination is free up to a given index. Each
 * factory asks SearchCancellationTest at build time whether the candidate should stop the search,
 * stores the answer, and derives a sort key from the combination.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class ImmutableAssignmentCandidate implements AssignmentCandidate {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImmutableAssignmentCandidate.class);

	private final List<Integer> timeIndices;
	private final IImmutableNonEmptyPosDoubleMap<AssignmentResource> costs;
	private final IImmutableNonEmptyPosDoubleMap<SortableId> demands;
	/**
	 * Per resource, this is the total unassigned work over every time index. createInstance and
	 * createUntilTime leave out resources whose total is not positive, so a resource may be
	 * missing here while still in the combination.
	 */
	private final Map<AssignmentResource, Double> aggregatedAvailabilities;
	private final Map<AssignmentResource, Set<SortableId>> resourceToContributing;
	private final Set<AssignmentResource> combination;
	/**
	 * Decided once by SearchCancellationTest when the candidate is built.
	 */
	private final boolean abortSearch;
	/**
	 * Equal for equal combinations regardless of set iteration order; see getSortKey.
	 */
	private final String sortKey;

	private ImmutableAssignmentCandidate(final List<Integer> timeIndices,
			final IImmutableNonEmptyPosDoubleMap<AssignmentResource> costs,
			final IImmutableNonEmptyPosDoubleMap<SortableId> demands,
			final Map<AssignmentResource, Double> aggregatedAvailabilities,
			final Map<AssignmentResource, Set<SortableId>> resourceToContributing,
			final Set<AssignmentResource> combination, boolean cancelSearch, final String sortKey) {
		this.timeIndices = timeIndices;
		this.costs = costs;
		this.demands = demands;
		this.aggregatedAvailabilities = aggregatedAvailabilities;
		this.resourceToContributing = resourceToContributing;
		this.combination = combination;
		this.abortSearch = cancelSearch;
		this.sortKey = sortKey;
	}

	@Override
	public List<Integer> getTimeIndices() {
		return timeIndices;
	}

	@Override
	public Map<AssignmentResource, Double> getAggregatedAvailabilities() {
		return aggregatedAvailabilities;
	}

	@Override
	public IImmutableNonEmptyPosDoubleMap<AssignmentResource> getResourceCosts() {
		return costs;
	}

	@Override
	public IImmutableNonEmptyPosDoubleMap<SortableId> getDemands() {
		return demands;
	}

	@Override
	public Map<AssignmentResource, Set<SortableId>> getResourceToContributingTypes() {
		return resourceToContributing;
	}

	@Override
	public int getLatestTime() {
		// Relies on the list being ascending and non-empty, which the factories here keep; an
		// empty list would throw IndexOutOfBoundsException.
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
		return "AssignmentCandidateImpl [timeIndices=" + timeIndices + ", costs=" + costs + ", demands=" + demands
				+ ", aggregatedAvailabilities=" + aggregatedAvailabilities + ", resourceToContributing="
				+ resourceToContributing + ", combination=" + combination + ", abortSearch=" + abortSearch + "]";
	}

	static ImmutableAssignmentCandidate createInstance(final Set<AssignmentResource> combination, final int time,
			final IImmutableNonEmptyPosDoubleMap<SortableId> demand) {

		LOGGER.debug("create instance for combination {} and time {}", combination, time);

		final List<Integer> times = Lists.newArrayList(time);

		Map<AssignmentResource, Double> resourceCosts = Maps.newHashMap();
		Map<AssignmentResource, Double> availabilities = Maps.newHashMap();
		Map<AssignmentResource, Set<SortableId>> resourceToTypes = Maps.newHashMap();

		for (final AssignmentResource resource : combination) {

			resourceCosts.put(resource, resource.getCost());

			double availability = resource.getUnassignedWorkInWorkSlot(time);

			// Zero or negative slot availability is left out rather than stored.
			if (availability > 0) {
				availabilities.put(resource, availability);
			}
			resourceToTypes.put(resource, resource.getTypes());
		}

		final boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand, times,
				combination);

		final ImmutableAssignmentCandidate instance = new ImmutableAssignmentCandidate(times,
				ImmutableNonEmptyPosDoublesHashMap.tryCreate(resourceCosts).get(), demand, availabilities,
				resourceToTypes, combination, toCancel, getSortKey(combination));

		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

	/**
	 * Sorting first makes the key independent of set iteration order. Example: if sorting puts
	 * resources with keys a and b in that order, the key is a@b@.
	 */
	private static String getSortKey(final Set<AssignmentResource> combination) {
		final List<AssignmentResource> sorted = RmSortableUtils.sort(combination);
		final StringBuilder sortKey = new StringBuilder("");
		for (final AssignmentResource resource : sorted) {
			sortKey.append(resource.getSortKey()).append("@");
		}
		return sortKey.toString();
	}

	static ImmutableAssignmentCandidate createAddTime(AssignmentCandidate candidate) {

		LOGGER.debug("create instance with additional time for candidate: {}", candidate);

		final int addTime = candidate.getLatestTime() + 1;

		// Copies the list so the source candidate's time indices stay unchanged.
		final List<Integer> times = Lists.newArrayList(candidate.getTimeIndices());
		times.add(addTime);

		// Copied for the same reason; totals are then raised per resource.
		final Map<AssignmentResource, Double> availabilities = Maps.newHashMap(candidate
				.getAggregatedAvailabilities());

		for (final AssignmentResource resource : candidate.getCombination()) {
			// Adds the new slot's unassigned work to each resource's running total, with no
			// positivity check here. Example: a total of 6 over [2, 3] plus 2 free at slot 4 gives
			// 8 over [2, 3, 4].
			RmUtils.addDoublesKeywise(availabilities, resource, resource.getUnassignedWorkInWorkSlot(addTime));
		}

		final boolean unfinishable = SearchCancellationTest.isToCancel(availabilities,
				candidate.getResourceToContributingTypes(), candidate.getDemands(), times, candidate.getCombination());

		// Costs, demands, type ids and the combination are shared with the source candidate. Only
		// the times, availabilities, cancel flag and sort key are new.
		final ImmutableAssignmentCandidate instance = new ImmutableAssignmentCandidate(times,
				candidate.getResourceCosts(), candidate.getDemands(), availabilities,
				candidate.getResourceToContributingTypes(), candidate.getCombination(), unfinishable,
				getSortKey(candidate.getCombination()));

		LOGGER.debug("created instance: {}", instance);

		return instance;
	}

	public static Optional<AssignmentCandidate> createUntilTime(Set<AssignmentResource> combination,
			final int lowerTimeBound, int timeIndex, IImmutableNonEmptyPosDoubleMap<SortableId> demand) {

		final Optional<List<Integer>> times = calculateTimeSteps(combination, lowerTimeBound, timeIndex);

		// Example: with lowerTimeBound 2 and timeIndex 5, if the combination is busy at 2 but free
		// at 3, the times are [3, 4, 5]. If the first free index is 5, the single-element list is
		// rejected, and finding no free index gives absent.
		if (!times.isPresent() || times.get().size() <= 1) {
			// combination has no free time range covering more than one time index
			return Optional.absent();
		}

		// Only the first index was checked for being free; later indices in the range are summed
		// whatever work is scheduled there.
		final Map<AssignmentResource, List<Double>> timedAvailabilities = calculateAvailabilities(combination,
				times.get().get(0), timeIndex);

		Map<AssignmentResource, Double> resourceCosts = Maps.newHashMap();
		Map<AssignmentResource, Set<SortableId>> resourceToTypes = Maps.newHashMap();

		Map<AssignmentResource, Double> availabilities = Maps.newHashMap();

		for (final AssignmentResource resource : combination) {

			resourceCosts.put(resource, resource.getCost());

			double availability = RmUtils.sum(timedAvailabilities.get(resource));

			if (availability > 0) {
				availabilities.put(resource, availability);
			}
			resourceToTypes.put(resource, resource.getTypes());
		}

		final boolean toCancel = SearchCancellationTest.isToCancel(availabilities, resourceToTypes, demand, times.get(),
				combination);

		AssignmentCandidate instance = new ImmutableAssignmentCandidate(times.get(),
				ImmutableNonEmptyPosDoublesHashMap.tryCreate(resourceCosts).get(), demand, availabilities,
				resourceToTypes, combination, toCancel, getSortKey(combination));

		LOGGER.debug("created instance: {}", instance);
		return Optional.of(instance);
	}

	private static Map<AssignmentResource, List<Double>> calculateAvailabilities(final Set<AssignmentResource> combination, int lowerBound,
			int upperBound) {

		final Map<AssignmentResource, List<Double>> availabilities = Maps.newHashMap();

		// Time is the outer loop, so each resource's list holds its slot values in ascending time
		// order.
		for (int i = lowerBound; i <= upperBound; i++) {
			for (final AssignmentResource resource : combination) {
				RmUtils.addToKeyedLists(availabilities, resource, resource.getUnassignedWorkInWorkSlot(i));
			}
		}
		return availabilities;
	}

	/**
	 * Lists the time indices from the first free time index of the combination up to the given time index.
	 *
	 * @param combination
	 *            to check
	 * @param lowerTimeBound
	 *            time index from which on a free time index is searched
	 * @param timeIndex
	 *            last time index to include
	 * @return {@link Optional#absent()} if no resource-free time index exists within the bounds, otherwise the time
	 *         indices from the first free one up to timeIndex
	 */
	private static Optional<List<Integer>> calculateTimeSteps(final Set<AssignmentResource> combination,
			final int lowerTimeBound, final int timeIndex) {

		final Optional<Integer> firstFree = findFirstFree(combination, lowerTimeBound, timeIndex);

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
	 * Finds the first time index within the bounds at which no resource of the combination has work scheduled.
	 *
	 * @param combination
	 *            to check
	 * @param lowerTimeBound
	 *            first time index to check
	 * @param upperBound
	 *            last time index to check
	 * @return {@link Optional#absent()} if every time index within the bounds has scheduled work, otherwise the first
	 *         free time index
	 */
	private static Optional<Integer> findFirstFree(final Set<AssignmentResource> combination, int lowerTimeBound,
			int upperBound) {

		// An index counts as free only if no resource of the combination has work scheduled there.
		// For an empty combination, lowerTimeBound itself is returned when it does not exceed
		// upperBound.
		for (int i = lowerTimeBound; i <= upperBound; i++) {
			boolean isWorkScheduled = false;
			for (final AssignmentResource resource : combination) {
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
