/*
 * Pairs an assignment candidate with the cost the search ranks it by: a time penalty of TIME per
 * charged time index plus the sum of the candidate's resource costs. The factories build the
 * candidate through ImmutableAssignmentCandidate and then price it. As a result, each charged time
 * index adds 10000 to the cost.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.RmUtils;
import com.alnono.util.SortableId;
import com.alnono.util.search.SearchState;

import java.util.Set;

public class AssignmentSearchState implements SearchState<AssignmentCandidate> {

	/**
	 * time gets multiplied with this value for costs.
	 */
	private static final int TIME = 10000;

	private final AssignmentCandidate candidate;
	private final double cost;

	public AssignmentSearchState(final AssignmentCandidate candidate, final double cost) {
		this.candidate = candidate;
		this.cost = cost;
	}

	@Override
	public AssignmentCandidate getCandidate() {
		return candidate;
	}

	@Override
	public double getCost() {
		return cost;
	}

	public static AssignmentSearchState create(final Set<AssignmentResource> combination, final int time,
			final IImmutableNonEmptyPosDoubleMap<SortableId> demand) {

		final AssignmentCandidate solutionCandidate = ImmutableAssignmentCandidate.createInstance(combination, time,
				demand);
		// Only the latest time is charged here. Example: time 4 with resource costs 2.5 and 1.5
		// gives 4 * 10000 + 4 = 40004.
		final double assignmentCost = solutionCandidate.getLatestTime()*TIME
				+ RmUtils.sum(solutionCandidate.getResourceCosts().values());
		final AssignmentSearchState instance = new AssignmentSearchState(solutionCandidate, assignmentCost);
		return instance;
	}

	public static SearchState<AssignmentCandidate> createAddTime(final AssignmentCandidate conditionalCandidate) {
		final AssignmentCandidate candidate = ImmutableAssignmentCandidate.createAddTime(conditionalCandidate);
		double assignmentCost = RmUtils.sum(candidate.getResourceCosts().values());
		// Unlike create, every time index is charged. Example: times [3, 4] with resource costs
		// summing to 4 give 30000 + 40000 + 4 = 70004.
		for (int time : candidate.getTimeIndices()) {
			assignmentCost += time*TIME;
		}
		final AssignmentSearchState instance = new AssignmentSearchState(candidate, assignmentCost);
		return instance;
	}

	public static SearchState<AssignmentCandidate> createNextTime(final AssignmentCandidate original) {
		// Builds a fresh single-slot candidate at the slot after the latest one, so earlier time
		// indices and their summed availabilities are not carried over.
		return AssignmentSearchState.create(original.getCombination(), original.getLatestTime()+1,
				original.getDemands());
	}

	public static Optional<SearchState<AssignmentCandidate>> createUntilTime(final Set<AssignmentResource> combination,
			int lowerTimeBound, final int timeIndex, final IImmutableNonEmptyPosDoubleMap<SortableId> demand) {

		final Optional<AssignmentCandidate> newCandidate = ImmutableAssignmentCandidate.createUntilTime(combination,
				lowerTimeBound, timeIndex, demand);

		// No state is produced when the combination has no free range spanning at least two slots.
		if (!newCandidate.isPresent()) {
			return Optional.absent();
		}

		double assignmentCost = RmUtils.sum(newCandidate.get().getResourceCosts().values());
		for (int time : newCandidate.get().getTimeIndices()) {
			assignmentCost += time*TIME;
		}
		SearchState<AssignmentCandidate> instance = new AssignmentSearchState(newCandidate.get(), assignmentCost);
		return Optional.of(instance);
	}

}
