/*
 * Builds an unweighted assignment problem from resource availabilities, type demands and the types
 * each resource can work on. It returns absent when a quick check shows that no solution can
 * exist. Resources with zero or negative availability are dropped first. Each remaining resource
 * becomes one variable per (resource, type) pair, numbered in sorted resource order and then
 * sorted type order.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ranges;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LpUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(LpUtils.class);

	public static Optional<UnweightedAssignmentLpProblem> createUnweightedAssignmentProblem(Map<AssignmentResource, Double> availabilities,
			IImmutableNonEmptyPosDoubleMap<SortableId> demands, Map<AssignmentResource, Set<SortableId>> resourceToContributingTypes) {

		Map<AssignmentResource, Double> positiveAvailabilities = Maps.filterValues(availabilities, Ranges.greaterThan(0d));

		SortedMap<AssignmentResource, Double> positiveSortedAvailabilities = RmSortableUtils.getSortedMap(positiveAvailabilities);
		SortedMap<SortableId, Double> demand = RmSortableUtils.getSortedMap(demands);

		// validation of problem
		if (RmUtils.sum(positiveSortedAvailabilities.values()) < RmUtils.sum(demand.values())) {
			LOGGER.debug("problem not solvable because more demand than available work force");
			return Optional.absent();
		}

		// Collects the types that at least one resource with positive availability can contribute
		// to; every demanded type must be among them.
		Set<SortableId> availableTypes = RmUtils.mergeToSet(RmUtils.filterMap(resourceToContributingTypes, positiveAvailabilities.keySet()).values());

		if (!availableTypes.containsAll(demand.keySet())) {
			LOGGER.debug("problem not solvable because of missing available types");
			return Optional.absent();
		}

		// create assignment variables
		List<LpAssignmentVariable> variables = Lists.newArrayList();

		BiMap<SortableId, Set<Integer>> typeIndices = HashBiMap.create();
		BiMap<AssignmentResource, Set<Integer>> resourceIndices = HashBiMap.create();

		int index = 0;

		// Example: A with types {x, y} and B with {x} give variables 0=(A,x), 1=(A,y), 2=(B,x),
		// typeIndices x to {0,2} and y to {1}, and resourceIndices A to {0,1} and B to {2}.
		for (AssignmentResource resource : positiveSortedAvailabilities.keySet()) {

			List<SortableId> contributingTypes = RmSortableUtils.sort(resourceToContributingTypes.get(resource));

			for (SortableId type : contributingTypes) {

				variables.add(new LpAssignmentVariableImpl(resource, type));

				RmUtils.addToKeyedSets(typeIndices, type, index);
				RmUtils.addToKeyedSets(resourceIndices, resource, index);

				// index always equals variables.size(), which keeps list positions and recorded
				// indices in step.
				index++;
			}
		}

		UnweightedAssignmentLpProblem instance = new ImmutableUnweightedAssignmentProblem(variables, typeIndices, resourceIndices, demand,
				positiveSortedAvailabilities);

		return Optional.of(instance);
	}
}
