/*
 * Adds resource weights to an existing unweighted assignment LP problem. Every structural getter
 * forwards to the wrapped problem: variable count, variables, type and resource index sets, demand
 * and availability limits. Only getResourceWeights answers from this class, and it returns the
 * resource costs given at construction.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableMap;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.roadmap.scheduling.math.lp.WeightedAssignmentLpProblem;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class ImmutableWeightedAssignmentLpProblem implements WeightedAssignmentLpProblem {

	/**
	 * A copy of the resource costs made by ImmutableMap.copyOf, which throws NullPointerException
	 * if a key or value is null.
	 */
	private final ImmutableMap<AssignmentResource, Double> cost;
	private final UnweightedAssignmentLpProblem unweightedProblem;

	/**
	 * Keeps the unweighted problem by reference, so the index maps and sorted maps returned here
	 * are that object's own, and any change to them shows through.
	 */
	ImmutableWeightedAssignmentLpProblem(UnweightedAssignmentLpProblem unweightedAssignmentLpProblem,
			IImmutableNonEmptyPosDoubleMap<AssignmentResource> resourceCosts) {
		super();
		this.unweightedProblem = unweightedAssignmentLpProblem;
		this.cost = ImmutableMap.copyOf(resourceCosts);
	}

	@Override
	public int getVariableCount() {
		return unweightedProblem.getVariableCount();
	}

	@Override
	public BiMap<SortableId, Set<Integer>> getTypeIndices() {
		return unweightedProblem.getTypeIndices();
	}

	@Override
	public BiMap<AssignmentResource, Set<Integer>> getResourceIndices() {
		return unweightedProblem.getResourceIndices();
	}

	@Override
	public SortedMap<SortableId, Double> getDemand() {
		return unweightedProblem.getDemand();
	}

	@Override
	public SortedMap<AssignmentResource, Double> getSortedAvailabilityLimits() {
		return unweightedProblem.getSortedAvailabilityLimits();
	}

	@Override
	public Map<AssignmentResource, Double> getResourceWeights() {
		return cost;
	}

	@Override
	public List<LpAssignmentVariable> getVariables() {
		return unweightedProblem.getVariables();
	}
}
