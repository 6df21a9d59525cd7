/*
 * Decides whether a search should stop early because the limited-availability resources can no
 * longer meet the demand that only they can serve. The check runs only when every limited resource
 * reaches its first regular time index by the last considered time. It then finds the demand types
 * that no unlimited resource offers. The remaining limited availabilities are set against that
 * demand as an unweighted assignment linear program. Cancellation is signalled when that program
 * cannot be built or the solver finds no solution.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.lp.ApacheLpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.LpUtils;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SearchCancellationTest {

	static boolean isToCancel(final Map<AssignmentResource, Double> availabilities,
			Map<AssignmentResource, Set<SortableId>> resourceToTypes,
			IImmutableNonEmptyPosDoubleMap<SortableId> demand, List<Integer> times,
			final Set<AssignmentResource> allResources) {
		// no limited resources, we exhaust only
		Set<AssignmentResource> limitedResources = Sets.filter(allResources, new Predicate<AssignmentResource>() {

			@Override
			public boolean apply(AssignmentResource input) {
				return input.isLimitedAvailable();
			}
		});

		// Without limited resources the search is never cancelled and runs to exhaustion.
		if (limitedResources.isEmpty()) {
			return false;
		}

		// only test when all limited resources start regular work within the
		// considered times, otherwise do not cancel
		if (isToTest(times, limitedResources)) {
			Optional<IImmutableNonEmptyPosDoubleMap<SortableId>> limitedDemands = getLimitedDemands(demand,
					limitedResources, allResources);

			// When no demand map can be made from the types only limited resources offer, there is
			// nothing to check and the search continues.
			if (!limitedDemands.isPresent()) {
				return false;
			}

			// check if available availabilities are still enough, otherwise
			// cancel
			Map<AssignmentResource, Double> limitedAvailabilities = Maps.filterKeys(availabilities,
					new Predicate<AssignmentResource>() {

						@Override
						public boolean apply(AssignmentResource input) {
							return limitedResources.contains(input);
						}
					});

			Optional<UnweightedAssignmentLpProblem> problem = LpUtils.createUnweightedAssignmentProblem(
					limitedAvailabilities, limitedDemands.get(), resourceToTypes);

			// A program that cannot be built counts like an infeasible one and cancels the search.
			if (!problem.isPresent()) {
				return true;
			}

			ApacheLpAssignmentSolver solver = new ApacheLpAssignmentSolver();
			return !solver.trySolve(problem.get()).isPresent();
		}

		return false;
	}

	private static Optional<IImmutableNonEmptyPosDoubleMap<SortableId>> getLimitedDemands(
			IImmutableNonEmptyPosDoubleMap<SortableId> demand, Set<AssignmentResource> limitedResources,
			Set<AssignmentResource> allResources) {
		// Example: limited resources offering {X, Y}, an unlimited one offering {Y}, and demand
		// {X:2, Y:3, Z:1} leave only X, so the limited demand is {X:2}.
		Set<SortableId> limitedTypeIds = Sets.newHashSet();
		for (AssignmentResource limitedResource : limitedResources) {
			limitedTypeIds.addAll(limitedResource.getTypes());
		}

		for (AssignmentResource resource : allResources) {
			if (limitedResources.contains(resource)) {
				continue;
			}

			limitedTypeIds.removeAll(resource.getTypes());
		}

		Map<SortableId, Double> filtered = Maps.filterKeys(demand, new Predicate<SortableId>() {

			@Override
			public boolean apply(SortableId input) {
				return limitedTypeIds.contains(input);
			}
		});

		return ImmutableNonEmptyPosDoublesHashMap.tryCreate(filtered);
	}

	private static boolean isToTest(List<Integer> times, Set<AssignmentResource> combination) {
		// The last element is taken as the latest considered time, so times must be non-empty; an
		// empty list throws IndexOutOfBoundsException.
		int lastConsideredTime = times.get(times.size() - 1);

		for (AssignmentResource resource : combination) {
			if (resource.getFirstRegularTimeIndex() > lastConsideredTime) {
				return false;
			}
		}

		return true;
	}
}
