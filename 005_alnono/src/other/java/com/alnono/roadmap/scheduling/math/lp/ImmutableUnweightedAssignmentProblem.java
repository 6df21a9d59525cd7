/*
 * Holds the data of an unweighted assignment problem as Guava immutable copies taken at
 * construction. Later changes to the caller's lists and maps therefore do not reach it, and the
 * getters can return their fields directly.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.SortableIdComparator;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class ImmutableUnweightedAssignmentProblem implements UnweightedAssignmentLpProblem {

	/**
	 * The position in this list is the variable index used by both index maps and by the solver's
	 * result vector.
	 */
	private final ImmutableList<LpAssignmentVariable> variables;
	/**
	 * Maps each type to the indices of its variables; these drive the demand equalities.
	 */
	private final ImmutableBiMap<SortableId, Set<Integer>> typeIndices;
	/**
	 * Maps each resource to the indices of its variables; these drive the availability caps and
	 * the weighted objective.
	 */
	private final ImmutableBiMap<AssignmentResource, Set<Integer>> resourceIndices;
	private final ImmutableSortedMap<SortableId, Double> demand;
	private final ImmutableSortedMap<AssignmentResource, Double> availabilities;

	ImmutableUnweightedAssignmentProblem(List<LpAssignmentVariable> variables, BiMap<SortableId, Set<Integer>> typeIndices,
			BiMap<AssignmentResource, Set<Integer>> resourceIndices, SortedMap<SortableId, Double> demand,
			SortedMap<AssignmentResource, Double> availabilities) {
		this.variables = ImmutableList.copyOf(variables);
		this.typeIndices = ImmutableBiMap.copyOf(typeIndices);
		this.resourceIndices = ImmutableBiMap.copyOf(resourceIndices);
		// Both sorted copies use SortableIdComparator, so key order, and with it the order of the
		// constraint rows, is fixed here whatever comparators the incoming maps had.
		this.demand = ImmutableSortedMap.copyOf(demand, new SortableIdComparator());
		this.availabilities = ImmutableSortedMap.copyOf(availabilities, new SortableIdComparator());
	}

	@Override
	public int getVariableCount() {
		return variables.size();
	}

	@Override
	public BiMap<SortableId, Set<Integer>> getTypeIndices() {
		return typeIndices;
	}

	@Override
	public BiMap<AssignmentResource, Set<Integer>> getResourceIndices() {
		return resourceIndices;
	}

	@Override
	public SortedMap<SortableId, Double> getDemand() {
		return demand;
	}

	@Override
	public SortedMap<AssignmentResource, Double> getSortedAvailabilityLimits() {
		return availabilities;
	}

	@Override
	public List<LpAssignmentVariable> getVariables() {
		return variables;
	}
}
