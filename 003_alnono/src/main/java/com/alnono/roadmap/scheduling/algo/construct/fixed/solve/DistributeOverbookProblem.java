/*
 * Extends a solved work-maximizing problem into a second program that lets items be overbooked and
 * spreads the overbooked work evenly across resources. create copies each limited variable into an
 * overbooked variable whose index is shifted by the limited count. It also adds two distribution
 * variables per unordered resource pair, placed after both blocks. Availability limits stay on the
 * limited variables only, so the copies can exceed what a resource has left, while validWork keeps
 * the earlier result as a floor.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.RmUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.uncommons.maths.combinatorics.CombinationGenerator;

class DistributeOverbookProblem extends BaseProblem {

	private final MaximizeWorkProblem maxWorkProblem;
	private final Set<DecisionVariable> overbookedVariables;
	/**
	 * Maps each resource pair, in generation order, to the column indices of its two distribution
	 * variables.
	 */
	private final LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> pairs;
	private final float validWork;

	DistributeOverbookProblem(Set<DecisionVariable> overbookedVariables,
			LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> pairs, float validWork,
			MaximizeWorkProblem maximizeWorkProblem) {
		super(Sets.union(maximizeWorkProblem.getWorkDecisionVariables(), overbookedVariables), maximizeWorkProblem
				.getItems(), maximizeWorkProblem.getWorkSlot(), maximizeWorkProblem.getResources());
		this.maxWorkProblem = maximizeWorkProblem;
		this.pairs = pairs;
		this.validWork = validWork;
		this.overbookedVariables = overbookedVariables;
	}

	/**
	 * Rebuilds the union on each call; it holds the same variables as the set handed to the
	 * constructor.
	 */
	Set<DecisionVariable> getWorkDecisionVariables() {
		return Sets.union(maxWorkProblem.getWorkDecisionVariables(), overbookedVariables);
	}

	Set<Integer> getDistributionIndices() {
		Set<Integer> indices = Sets.newHashSet();
		for (Pair<Integer, Integer> pair : pairs.values()) {
			indices.add(pair.getLeft());
			indices.add(pair.getRight());
		}
		return indices;
	}

	@Override
	Set<DecisionVariable> getLimitedVariablesForResource(final String resourceId) {
		return maxWorkProblem.getLimitedVariablesForResource(resourceId);
	}

	@Override
	int getVariableCount() {
		// Example: 4 limited variables and 3 resources give 2*4 + 2*3 = 14 columns, with the
		// overbooked copies taking 4..7 and the pairs taking 8..13.
		return 2 * maxWorkProblem.getVariableCount() + 2 * pairs.size();
	}

	Iterable<Pair<IWorkResource, IWorkResource>> getResourcePairs() {
		return pairs.keySet();
	}

	Pair<Integer, Integer> getDistributionIndices(Pair<IWorkResource, IWorkResource> resourcePair) {
		return pairs.get(resourcePair);
	}

	/**
	 * Only overbooked variables are returned, so distribution constraints compare the work each
	 * resource took beyond its limits.
	 */
	Set<DecisionVariable> getUnlimitedDecisionVariables(final String resourceId) {
		return Sets.filter(overbookedVariables, new Predicate<DecisionVariable>() {

			public boolean apply(DecisionVariable decisionVariable) {
				return resourceId.equals(decisionVariable.getResource().getId());
			}
		});
	}

	Set<DecisionVariable> getLimitedVariables() {
		return maxWorkProblem.getWorkDecisionVariables();
	}

	double getValidWork() {
		return validWork;
	}

	static DistributeOverbookProblem create(MaximizeWorkProblem maxWorkProblem, float[] validSlotSolution) {
		return new DistributeOverbookProblem(createOverbookVariables(maxWorkProblem.getWorkDecisionVariables()),
				createResourcePairMap(maxWorkProblem), RmUtils.sum(validSlotSolution), maxWorkProblem);
	}

	private static LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> createResourcePairMap(
			MaximizeWorkProblem problem) {
		// With fewer than two resources there is no pair to balance, so the map stays empty and no
		// distribution columns exist.
		if (problem.getResources().size() < 2) {
			return Maps.newLinkedHashMap();
		}

		LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> resourcePairMap = Maps
				.newLinkedHashMap();
		CombinationGenerator<IWorkResource> generator = new CombinationGenerator<IWorkResource>(
				problem.getResources(), 2);
		while (generator.hasMore()) {
			List<IWorkResource> nextPair = generator.nextCombinationAsList();
			// each resource pair gets two distribution variables after the limited and overbooked ones
			int nextIndex = problem.getVariableCount() * 2 + resourcePairMap.size() * 2;
			// Example: with 4 limited variables the first pair gets indices (8, 9) and the second
			// gets (10, 11).
			resourcePairMap.put(new ImmutablePair<IWorkResource, IWorkResource>(nextPair.get(0), nextPair.get(1)),
					new ImmutablePair<Integer, Integer>(nextIndex, nextIndex + 1));
		}

		return resourcePairMap;
	}

	private static Set<DecisionVariable> createOverbookVariables(Set<DecisionVariable> limitedVariables) {
		Set<DecisionVariable> unlimitedVariables = Sets.newHashSet();
		for (DecisionVariable limitedVariable : limitedVariables) {
			// Each copy keeps the resource, type, item, group and stage but takes index size +
			// original index, so limited indices 0..3 map to 4..7. Being new objects, the copies
			// never merge with the originals in the union.
			unlimitedVariables.add(new DecisionVariable(limitedVariable.getResource(), limitedVariable
					.getResourceType(), limitedVariable.getProcessingItem(), limitedVariables.size()
					+ limitedVariable.getIndex(), limitedVariable.getResourceGroup(), limitedVariable
					.getProcessingStage()));
		}
		return unlimitedVariables;
	}
}
