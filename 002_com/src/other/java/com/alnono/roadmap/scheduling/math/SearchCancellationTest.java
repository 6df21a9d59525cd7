/*
 * Decides whether a search should be cancelled because its limited-availability resources cannot
 * meet the demand that only they can serve. isToCancel keeps the limited resources and uses
 * isToTest to skip the check while any of them starts after the last considered time index. It
 * then uses getLimitedDemands to narrow demand to types that no unlimited resource offers. A
 * rejected LpUtils build or an LP with no feasible solution means cancel, and every earlier exit
 * means keep searching.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.lp.ApacheLpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.LpUtils;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Checks whether a process for finding assignment problems should be cancelled.
 */
class SearchCancellationTest {
	private static final Log LOGGER = Log
			.with(SearchCancellationTest.class);

	static boolean isToCancel(
			final PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities,
			final Map<AssignmentResource, Set<IResourceType>> resourceToTypes,
			final PositivePrimitivesMap<IResourceType> demand,
			List<Integer> times, final Set<AssignmentResource> allResources)
			throws InterruptedException {
		// A live filtered view of allResources; null elements are logged and excluded rather than
		// throwing.
		final Set<AssignmentResource> limitedResources = Sets.filter(
				allResources, new Predicate<AssignmentResource>() {
					@Override
					public boolean apply(@Nullable AssignmentResource input) {
						if (input == null) {
							LOGGER.error("found null reference");
							return false;
						}
						return input.isLimitedAvailable();
					}

				});

		// without limited resources there is nothing to test
		if (limitedResources.isEmpty()) {
			return false;
		}
		if (!isToTest(times, limitedResources)) {
			return false;
		}
		Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> demandOption = getLimitedDemands(
				demand, limitedResources, allResources);
		if (!demandOption.isPresent()) {
			return false;
		}
		// Only availabilities of limited resources count, matching the narrowed demand.
		PositivePrimitivesMap<AssignmentResource> limitedAvailabilities = RmCollectionUtils
				.filterKeys(aggregatedAvailabilities,
						new Predicate<AssignmentResource>() {
							@Override
							public boolean apply(AssignmentResource input) {
								return limitedResources.contains(input);
							}
						});
		// Rejected when the limited availability sum is below the narrowed demand sum, or when
		// some narrowed type is offered by no limited resource; for example availability {R1:3}
		// against demand {A:5} is rejected, so the search is cancelled.
		Optional<UnweightedAssignmentLpProblem> problemOption = LpUtils
				.createUnweightedAssignmentProblem(limitedAvailabilities,
						demandOption.get(), resourceToTypes);
		// the limited resources cannot cover the limited demand at all
		if (!problemOption.isPresent()) {
			return true;
		}
		ApacheLpAssignmentSolver solver = new ApacheLpAssignmentSolver(
				new DefaultCalculationState());
		// Even when sums and types match, splitting the work across resources may still be
		// impossible, which only the solver decides; no solution means cancel.
		return !solver.trySolve(problemOption.get()).isPresent();
	}

	private static Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> getLimitedDemands(
			PositivePrimitivesMap<IResourceType> demand,
			Set<AssignmentResource> limitedResources,
			Set<AssignmentResource> allResources) {
		// Example: limited R1 offers {A, B} and unlimited R2 offers {B}; the two loops leave {A},
		// so demand {A:5, B:3} narrows to {A:5}.
		Set<IResourceType> limitedTypeIds = Sets.newHashSet();
		for (AssignmentResource limitedResource : limitedResources) {
			limitedTypeIds.addAll(limitedResource.getTypes());
		}

		// this seems counterintuitive, but we only want those types that only
		// have limited resources remaining
		for (AssignmentResource resource : allResources) {
			if (limitedResources.contains(resource)) {
				continue;
			}
			limitedTypeIds.removeAll(resource.getTypes());
		}
		PositivePrimitivesMap<IResourceType> filtered = RmCollectionUtils
				.filterKeys(demand, new Predicate<IResourceType>() {
					@Override
					public boolean apply(IResourceType input) {
						return limitedTypeIds.contains(input);
					}
				});
		// Absent when no demanded type remains, which makes isToCancel return false.
		return ImmutableNonEmptyPositiveTroveMap.tryCreate(filtered);
	}

	private static boolean isToTest(List<Integer> times,
			Set<AssignmentResource> combination) {
		// only test if all combination members start no later than the last
		// timeslice that was considered for the actual assignment
		int lastConsideredTime = times.get(times.size() - 1);
		for (AssignmentResource resource : combination) {
			if (resource.getFirstRegularTimeIndex() > lastConsideredTime) {
				return false;
			}
		}
		return true;
	}

}
